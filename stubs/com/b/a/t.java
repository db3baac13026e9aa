// Stand-in for Volley's TimeoutError (obfuscated com.b.a.t).
package com.b.a;

import com.android.volley.VolleyError;

public class t extends u {

    public t(VolleyError cause) {
        super(cause);
    }
}
