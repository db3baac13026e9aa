// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging.
// The real service cannot be reached, so registration hands out an id made once per process.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final String registrationId = UUID.randomUUID().toString();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** The registration id for these senders. */
    public String register(String... senderIds) throws IOException {
        // The sender ids are ignored and this never throws. The real call asks the server and can
        // fail.
        return registrationId;
    }

    /** The intent's "message_type" extra, else "gcm". */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
