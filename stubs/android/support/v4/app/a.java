// Stand-in for the support library's ActivityCompat (obfuscated android.support.v4.app.a).
package android.support.v4.app;

import android.app.Activity;

public class a {

    /** requestPermissions: the answer comes to the activity's onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
