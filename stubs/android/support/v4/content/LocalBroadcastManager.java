// Stand-in for the support library's android.support.v4.content.LocalBroadcastManager under its real
// name: the obfuscated android.support.v4.b.i does the work, so both names share one registry.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;
import android.support.v4.b.i;

public class LocalBroadcastManager {

    private final i manager;

    private LocalBroadcastManager(i manager) {
        this.manager = manager;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(i.a(context));
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.a(intent);
    }
}
