// Stand-in for Volley's NoConnectionError (obfuscated com.b.a.k).
package com.b.a;

import com.android.volley.VolleyError;

public class k extends i {

    public k(VolleyError cause) {
        super(cause);
    }
}
