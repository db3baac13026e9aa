// Stand-in for Volley's Response (obfuscated com.b.a.p): only its two listener interfaces.
package com.b.a;

public class p {

    /** Response.Listener: receives the parsed response. */
    public interface b<T> {
        void a(T response);
    }

    /** Response.ErrorListener: receives the failure. */
    public interface a {
        void a(u error);
    }
}
