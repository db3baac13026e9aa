// Stand-in for Volley's NetworkError (obfuscated com.b.a.i).
package com.b.a;

import com.android.volley.VolleyError;

public class i extends u {

    public i(VolleyError cause) {
        super(cause);
    }
}
