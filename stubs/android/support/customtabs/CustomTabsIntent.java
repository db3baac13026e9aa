// Stand-in for the support library's android.support.customtabs.CustomTabsIntent and its Builder:
// the page opens with an ACTION_VIEW intent that carries the custom-tab extras.
package android.support.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CustomTabsIntent {

    private final Intent intent;

    CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    /** Built intents share its Intent, so setters called after build() still apply. */
    public static class Builder {

        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        /**
         * Unlike the library's Builder, this one puts no session extra in the intent.
         */
        public Builder() {
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(intent);
        }

        public Builder setToolbarColor(int color) {
            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", color);
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", showTitle ? 1 : 0);
            return this;
        }
    }
}
