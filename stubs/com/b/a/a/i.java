// Stand-in for Volley's StringRequest (obfuscated com.b.a.a.i); runs on the served Volley jar.
package com.b.a.a;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b.a.d;
import com.b.a.p;
import com.b.a.u;

import java.util.Map;

public class i extends StringRequest {

    public i(int method, String url, final p.b<String> listener, final p.a errorListener) {
        super(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.a(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.a(wrap(error));
            }
        });
    }

    /** getParams: the POST form parameters; none unless overridden. */
    protected Map<String, String> n() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        return n();
    }

    /** setRetryPolicy. */
    public void a(d retryPolicy) {
        setRetryPolicy(retryPolicy);
    }

    /** The obfuscated error matching the real one, most specific first. */
    private static u wrap(VolleyError error) {
        if (error instanceof NoConnectionError) {
            return new com.b.a.k(error);
        } else if (error instanceof NetworkError) {
            return new com.b.a.i(error);
        } else if (error instanceof AuthFailureError) {
            return new com.b.a.a_2(error);
        } else if (error instanceof ServerError) {
            return new com.b.a.s(error);
        } else if (error instanceof ParseError) {
            return new com.b.a.l(error);
        } else if (error instanceof TimeoutError) {
            return new com.b.a.t(error);
        }
        return new u(error);
    }
}
