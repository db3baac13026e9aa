// Stand-in for the download manager's com.thin.downloadmanager.DefaultRetryPolicy.
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {

    @Override
    public int timeoutMs() {
        return 20000;
    }

    @Override
    public int maxRetries() {
        return 1;
    }
}
