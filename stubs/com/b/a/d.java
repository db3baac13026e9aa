// Stand-in for Volley's DefaultRetryPolicy (obfuscated com.b.a.d); the served Volley jar's policy.
package com.b.a;

import com.android.volley.DefaultRetryPolicy;

public class d extends DefaultRetryPolicy {

    public d(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
