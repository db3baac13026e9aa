// Stand-in for Volley's AuthFailureError (obfuscated com.b.a.a_2).
package com.b.a;

import com.android.volley.VolleyError;

public class a_2 extends u {

    public a_2(VolleyError cause) {
        super(cause);
    }
}
