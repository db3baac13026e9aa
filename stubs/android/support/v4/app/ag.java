// Stand-in for the support library's NotificationCompat (obfuscated android.support.v4.app.ag):
// d is its Builder and c its BigTextStyle, both over the framework Notification classes.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

@SuppressWarnings("deprecation")
public class ag {

    /** BigTextStyle. */
    public static class c {

        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        /** bigText. */
        public c a(CharSequence bigText) {
            style.bigText(bigText);
            return this;
        }
    }

    /** Builder. */
    public static class d {

        private static final String CHANNEL_ID = "notifications";

        private final Notification.Builder builder;

        public d(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a notification is shown only on a channel.
                context.getSystemService(NotificationManager.class).createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, "Notifications",
                                NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        /** setContentTitle. */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setStyle. */
        public d a(c style) {
            builder.setStyle(style.style);
            return this;
        }

        /** setContentText. */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setPriority. */
        public d b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** setLargeIcon. */
        public d a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** setSmallIcon. */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setWhen. */
        public d a(long when) {
            builder.setWhen(when);
            return this;
        }

        /** setAutoCancel. */
        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setContentIntent. */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setSound. */
        public d a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** setVibrate. */
        public d a(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        /** build. */
        public Notification a() {
            return builder.build();
        }
    }
}
