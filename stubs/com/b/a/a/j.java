// Stand-in for Volley's toolbox.Volley (obfuscated com.b.a.a.j); it also serves as the queue it
// hands out, which adds to one RequestQueue of the served Volley jar shared by the whole
// application (a new application, as each test makes, gets a new queue).
package com.b.a.a;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class j {

    private static j instance;

    private final Context appContext;
    private final RequestQueue queue;

    private j(Context appContext, RequestQueue queue) {
        this.appContext = appContext;
        this.queue = queue;
    }

    /** newRequestQueue: the application's shared queue, created on first use. */
    public static synchronized j a(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            // The previous application's queue is stopped: an answer it left undelivered would
            // hold back every later request to the same URL
            if (instance != null) {
                instance.queue.stop();
            }
            instance = new j(appContext, Volley.newRequestQueue(appContext));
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
