// Stand-in for Universal Image Loader's ImageScaleType (obfuscated com.c.a.b.a.d); each constant
// maps by name onto the served UIL jar's enum.
package com.c.a.b.a;

public enum d {
    EXACTLY
}
