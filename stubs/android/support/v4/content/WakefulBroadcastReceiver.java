// Stand-in for the support library's android.support.v4.content.WakefulBroadcastReceiver.
// It takes no wake lock, so the app needs no WAKE_LOCK permission for it.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    /** Starts the service the intent names. */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        return context.startService(intent);
    }

    /** False, as no wake lock was taken for the intent. */
    public static boolean completeWakefulIntent(Intent intent) {
        return false;
    }
}
