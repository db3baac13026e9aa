// Stand-in for Universal Image Loader's ImageLoaderConfiguration (obfuscated com.c.a.b.e_2).
package com.c.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

public final class e_2 {

    final Context context;
    final c_2 defaultOptions;
    final MemoryCache memoryCache;
    final int diskCacheSize;

    private e_2(a builder) {
        context = builder.context;
        defaultOptions = builder.defaultOptions != null ? builder.defaultOptions : new c_2.a().a();
        memoryCache = builder.memoryCache != null ? builder.memoryCache : new com.c.a.a.b.a.c();
        diskCacheSize = builder.diskCacheSize;
    }

    /** ImageLoaderConfiguration.Builder. */
    public static class a {

        private final Context context;
        private c_2 defaultOptions;
        private MemoryCache memoryCache;
        private int diskCacheSize;

        public a(Context context) {
            this.context = context.getApplicationContext();
        }

        /** defaultDisplayImageOptions: used when a display call passes null options. */
        public a a(c_2 options) {
            defaultOptions = options;
            return this;
        }

        /** memoryCache. */
        public a a(MemoryCache cache) {
            memoryCache = cache;
            return this;
        }

        /** diskCacheSize in bytes; without it nothing is cached on disk. */
        public a a(int bytes) {
            diskCacheSize = bytes;
            return this;
        }

        /** build. */
        public e_2 a() {
            return new e_2(this);
        }
    }
}
