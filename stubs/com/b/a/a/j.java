// Stand-in for Volley's toolbox.Volley (obfuscated com.b.a.a.j); it also serves as the queue it
// hands out, which adds to one RequestQueue of the served Volley jar shared by the whole process.
package com.b.a.a;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class j {

    private static j instance;

    private final RequestQueue queue;

    private j(RequestQueue queue) {
        this.queue = queue;
    }

    /** newRequestQueue: the shared queue, created on first use. */
    public static synchronized j a(Context context) {
        if (instance == null) {
            instance = new j(Volley.newRequestQueue(context.getApplicationContext()));
        }
        return instance;
    }

    /** RequestQueue.add. */
    public void a(Request<?> request) {
        // Each real newRequestQueue call gave a fresh queue, so no request waited behind an earlier
        // one for the same URL, as in one shared queue's cache staging (where an answer never
        // delivered, as at the end of a test, holds back that URL for good)
        request.setShouldCache(false);
        queue.add(request);
    }
}
