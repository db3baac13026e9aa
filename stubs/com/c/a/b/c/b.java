// Stand-in for Universal Image Loader's FadeInBitmapDisplayer (obfuscated com.c.a.b.c.b); the
// served UIL jar's displayer.
package com.c.a.b.c;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b extends FadeInBitmapDisplayer {

    public b(int durationMillis) {
        super(durationMillis);
    }
}
