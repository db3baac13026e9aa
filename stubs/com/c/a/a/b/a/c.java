// Stand-in for Universal Image Loader's LruMemoryCache (obfuscated com.c.a.a.b.a.c); the served UIL
// jar's cache, sized to an eighth of the heap.
package com.c.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class c extends LruMemoryCache {

    public c() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }
}
