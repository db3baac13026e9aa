// Stand-in for Universal Image Loader's ImageDownloader.Scheme (obfuscated com.c.a.b.d.b.a); each
// constant maps by name onto the served UIL jar's enum.
package com.c.a.b.d.b;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

public enum a {
    FILE;

    /** wrap: the path as a uri of this scheme, e.g. "file://" + path. */
    public String b(String path) {
        return ImageDownloader.Scheme.valueOf(name()).wrap(path);
    }
}
