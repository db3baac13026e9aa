// Stand-in for the support library's android.support.v4.app.ActivityCompat.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /** The answer comes to the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23, where the library also serves older versions.
        activity.requestPermissions(permissions, requestCode);
    }
}
