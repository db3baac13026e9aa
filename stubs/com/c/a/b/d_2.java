// Stand-in for Universal Image Loader's ImageLoader (obfuscated com.c.a.b.d_2). It schedules the
// work; downloading, decoding, caching and displaying are done by the served UIL jar's pieces.
package com.c.a.b;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class d_2 extends ImageLoader {

    private static final d_2 instance = new d_2();

    private final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });
    private final ImageDecoder decoder = new BaseImageDecoder(false);
    /** The uri each view was last asked for (touched on the main thread only). */
    private final Map<View, String> requested = new WeakHashMap<>();

    private ImageDownloader downloader;
    private MemoryCache memoryCache;
    private DiskCache diskCache;
    private c_2 defaultOptions;
    private ImageSize maxSize;

    private d_2() {
    }

    /** getInstance. */
    public static d_2 a() {
        return instance;
    }

    /** init: must run before any display call. */
    public synchronized void a(e_2 config) {
        downloader = new BaseImageDownloader(config.context);
        memoryCache = config.memoryCache;
        defaultOptions = config.defaultOptions;
        DisplayMetrics metrics = config.context.getResources().getDisplayMetrics();
        maxSize = new ImageSize(metrics.widthPixels, metrics.heightPixels);
        diskCache = null;
        if (config.diskCacheSize > 0) {
            try {
                diskCache = new LruDiskCache(new File(config.context.getCacheDir(), "images"),
                        new HashCodeFileNameGenerator(), config.diskCacheSize);
            } catch (IOException e) {
                // no disk cache then
            }
        }
    }

    /**
     * displayImage: shows the options' loading image, loads the uri (http(s)://, file://,
     * drawable://) off the main thread and displays it on the main thread, unless the view has been
     * asked for another uri since; shows the fail image on failure and the empty-uri image for an
     * empty uri. Null options mean the configured default options.
     */
    @Override
    public void a(final String uri, ImageView imageView, c_2 options) {
        final DisplayImageOptions o = (options != null ? options : defaultOptions).options;
        final ImageViewAware aware = new ImageViewAware(imageView);
        if (TextUtils.isEmpty(uri)) {
            requested.remove(imageView);
            aware.setImageDrawable(o.getImageForEmptyUri(imageView.getResources()));
            return;
        }
        final ImageSize size = ImageSizeUtils.defineTargetSizeForView(aware, maxSize);
        final String key = MemoryCacheUtils.generateKey(uri, size);
        Bitmap cached = o.isCacheInMemory() ? memoryCache.get(key) : null;
        if (cached != null && !cached.isRecycled()) {
            requested.remove(imageView);
            o.getDisplayer().display(cached, aware, LoadedFrom.MEMORY_CACHE);
            return;
        }
        if (o.shouldShowImageOnLoading()) {
            aware.setImageDrawable(o.getImageOnLoading(imageView.getResources()));
        }
        requested.put(imageView, uri);
        final ViewScaleType scaleType = aware.getScaleType();
        executor.execute(() -> load(uri, key, size, scaleType, aware, o));
    }

    private void load(final String uri, String key, ImageSize size, ViewScaleType scaleType,
            final ImageViewAware aware, final DisplayImageOptions o) {
        LoadedFrom from = LoadedFrom.NETWORK;
        Bitmap bitmap;
        try {
            String source = uri;
            Scheme scheme = Scheme.ofUri(uri);
            if (o.isCacheOnDisk() && diskCache != null && (scheme == Scheme.HTTP || scheme == Scheme.HTTPS)) {
                File file = diskCache.get(uri);
                if (file != null && file.exists()) {
                    from = LoadedFrom.DISC_CACHE;
                } else {
                    InputStream in = downloader.getStream(uri, null);
                    try {
                        diskCache.save(uri, in, null);
                    } finally {
                        in.close();
                    }
                    file = diskCache.get(uri);
                }
                if (file != null && file.exists()) {
                    source = Scheme.FILE.wrap(file.getAbsolutePath());
                }
            }
            bitmap = decoder.decode(new ImageDecodingInfo(key, source, uri, size, scaleType, downloader, o));
        } catch (IOException | RuntimeException e) {
            bitmap = null;
        }
        if (bitmap != null && o.isCacheInMemory()) {
            memoryCache.put(key, bitmap);
        }
        final Bitmap result = bitmap;
        final LoadedFrom loadedFrom = from;
        new Handler(Looper.getMainLooper()).post(() -> {
            View view = aware.getWrappedView();
            if (view == null || !uri.equals(requested.get(view))) {
                return;
            }
            requested.remove(view);
            if (result != null) {
                o.getDisplayer().display(result, aware, loadedFrom);
            } else if (o.shouldShowImageOnFail()) {
                aware.setImageDrawable(o.getImageOnFail(view.getResources()));
            }
        });
    }
}
