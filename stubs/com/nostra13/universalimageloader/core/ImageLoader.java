// Stand-in for Universal Image Loader's ImageLoader under its real name. It shadows the served jar's
// class of that name, whose displayImage cannot take the obfuscated options type com.c.a.b.c_2; it
// is only another name for com.c.a.b.d_2, which does the work.
package com.nostra13.universalimageloader.core;

import android.widget.ImageView;

import com.c.a.b.c_2;
import com.c.a.b.d_2;

public abstract class ImageLoader {

    /** Read by the served jar's logger (utils.L). */
    public static final String TAG = "ImageLoader";

    /** The one com.c.a.b.d_2 instance. */
    public static ImageLoader getInstance() {
        return d_2.a();
    }

    public void displayImage(String uri, ImageView imageView, c_2 options) {
        a(uri, imageView, options);
    }

    /** displayImage under the obfuscated name; see com.c.a.b.d_2. */
    public abstract void a(String uri, ImageView imageView, c_2 options);
}
