// Stand-in for Google Play services' GoogleCloudMessaging (obfuscated com.google.android.gms.c.b).
// The real service cannot be reached, so registration hands out an id made once per process.
package com.google.android.gms.c;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class b {

    private static b instance;

    private final String registrationId = UUID.randomUUID().toString();

    private b() {
    }

    /** getInstance. */
    public static synchronized b a(Context context) {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    /** register: the registration id for these senders. */
    public String a(String... senderIds) throws IOException {
        return registrationId;
    }

    /** getMessageType: the intent's "message_type" extra, else "gcm". */
    public String a(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
