// Stand-in for Volley's VolleyError (obfuscated com.b.a.u); wraps the served Volley jar's error.
package com.b.a;

import com.android.volley.VolleyError;

public class u extends Exception {

    public u(VolleyError cause) {
        super(cause.getMessage(), cause);
    }
}
