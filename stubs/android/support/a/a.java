// Stand-in for the support library's CustomTabsIntent (obfuscated android.support.a.a) and its
// Builder (a_2): the page opens with an ACTION_VIEW intent that carries the custom-tab extras.
package android.support.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class a {

    private final Intent intent;

    a(Intent intent) {
        this.intent = intent;
    }

    /** launchUrl. */
    public void a(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    /** Builder. Built intents share its Intent, so setters called after a() still apply. */
    public static class a_2 {

        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        public a_2() {
        }

        /** build. */
        public a a() {
            return new a(intent);
        }

        /** setToolbarColor. */
        public a_2 a(int color) {
            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", color);
            return this;
        }

        /** setShowTitle. */
        public a_2 a(boolean showTitle) {
            intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", showTitle ? 1 : 0);
            return this;
        }
    }
}
