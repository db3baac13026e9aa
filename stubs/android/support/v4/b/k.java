// Stand-in for the support library's WakefulBroadcastReceiver (obfuscated android.support.v4.b.k).
// It takes no wake lock, so the app needs no WAKE_LOCK permission for it.
package android.support.v4.b;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class k extends BroadcastReceiver {

    /** startWakefulService: starts the service the intent names. */
    public static ComponentName a(Context context, Intent intent) {
        return context.startService(intent);
    }

    /** completeWakefulIntent: false, as no wake lock was taken for the intent. */
    public static boolean a(Intent intent) {
        return false;
    }
}
