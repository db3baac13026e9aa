// Stand-in for Universal Image Loader's RoundedBitmapDisplayer (obfuscated com.c.a.b.c.c); the
// served UIL jar's displayer.
package com.c.a.b.c;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class c extends RoundedBitmapDisplayer {

    public c(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }
}
