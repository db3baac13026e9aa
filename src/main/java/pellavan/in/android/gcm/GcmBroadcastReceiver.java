package pellavan.in.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.k;

public class GcmBroadcastReceiver extends k {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			ComponentName comp = new ComponentName(context.getPackageName(),
					GCMNotificationIntentService.class.getName());
			// Hand the intent over to GCMNotificationIntentService
			a(context,
					(intent.setComponent(comp)));
		}
	}
}
