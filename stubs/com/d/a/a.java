// Stand-in for a download manager's default retry policy (obfuscated com.d.a.a).
package com.d.a;

public class a implements h {

    @Override
    public int timeoutMs() {
        return 20000;
    }

    @Override
    public int maxRetries() {
        return 1;
    }
}
