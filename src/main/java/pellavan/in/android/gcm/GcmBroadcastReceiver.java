/*
 * Receives GCM broadcasts that carry extras, points them at GCMNotificationIntentService and
 * starts it with startWakefulService, which holds a wake lock until the service calls
 * completeWakefulIntent.
 */
package pellavan.in.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			ComponentName comp = new ComponentName(context.getPackageName(),
					GCMNotificationIntentService.class.getName());
			// Hand the intent over to GCMNotificationIntentService
			startWakefulService(context,
					(intent.setComponent(comp)));
		}
	}
}
