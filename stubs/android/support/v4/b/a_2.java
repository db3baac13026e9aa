// Stand-in for the support library's ContextCompat (obfuscated android.support.v4.b.a_2).
package android.support.v4.b;

import android.content.Context;
import android.os.Process;

public class a_2 {

    /** checkSelfPermission: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /** getColor. */
    public static int c(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
