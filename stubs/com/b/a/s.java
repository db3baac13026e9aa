// Stand-in for Volley's ServerError (obfuscated com.b.a.s).
package com.b.a;

import com.android.volley.VolleyError;

public class s extends u {

    public s(VolleyError cause) {
        super(cause);
    }
}
