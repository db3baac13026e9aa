// Stand-in for a download manager's request (obfuscated com.d.a.c). Inside this class the simple
// name "a" is the nested Priority enum, not the class com.d.a.a.
package com.d.a;

import android.net.Uri;

public class c {

    /** Priority: higher priorities leave the queue first. */
    public enum a {
        HIGH
    }

    final Uri uri;
    Uri destination;
    a priority = a.HIGH;
    h retryPolicy = new com.d.a.a();
    e listener;
    int id;

    public c(Uri uri) {
        this.uri = uri;
    }

    /** The file to write; its path is the uri's path. */
    public c a(Uri destination) {
        this.destination = destination;
        return this;
    }

    public c a(a priority) {
        this.priority = priority;
        return this;
    }

    public c a(h retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public c a(e listener) {
        this.listener = listener;
        return this;
    }
}
