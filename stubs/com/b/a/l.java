// Stand-in for Volley's ParseError (obfuscated com.b.a.l).
package com.b.a;

import com.android.volley.VolleyError;

public class l extends u {

    public l(VolleyError cause) {
        super(cause);
    }
}
