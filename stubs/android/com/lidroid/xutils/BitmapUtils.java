// Stands in for xUtils 2.x (com.lidroid.xutils): loads images from a URL or a file into views, with memory and disk caches.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An image is read and decoded on a background thread, scaled down by powers of two to fit the
 * screen, and handed to the callback on the main thread, unless the view has been given another
 * image meanwhile. Images read from http(s) URLs are kept in the disk cache directory.
 */
public class BitmapUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "BitmapUtils");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final File diskCacheDir;
    private final BitmapDisplayConfig config = new BitmapDisplayConfig();
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private boolean memoryCacheEnabled = true;
    /** The latest display request of each view (main thread only). */
    private final Map<View, Object> pending = new WeakHashMap<View, Object>();

    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A null path turns the disk cache off here, whereas xUtils falls back to a cache
        // directory of its own.
        this.diskCacheDir = diskCachePath == null ? null : new File(diskCachePath);
    }

    public void configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
    }

    public void configDefaultBitmapConfig(Bitmap.Config bitmapConfig) {
        config.setBitmapConfig(bitmapConfig);
    }

    public void configDefaultLoadingImage(int resId) {
        config.setLoadingDrawable(context.getResources().getDrawable(resId));
    }

    public void configDefaultLoadingImage(Bitmap bitmap) {
        config.setLoadingDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }

    public void configDefaultLoadFailedImage(int resId) {
        config.setLoadFailedDrawable(context.getResources().getDrawable(resId));
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (TextUtils.isEmpty(uri)) {
            pending.remove(container);
            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
            return;
        }
        Bitmap cached = memoryCacheEnabled ? memoryCache.get(uri) : null;
        if (cached != null) {
            pending.remove(container);
            callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        final Object request = new Object();
        pending.put(container, request);
        if (config.getLoadingDrawable() != null) {
            callBack.setDrawable(container, config.getLoadingDrawable());
        }
        final Bitmap.Config bitmapConfig = config.getBitmapConfig();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            BitmapLoadFrom from = BitmapLoadFrom.URI;
            byte[] data = null;
            Bitmap bitmap = null;
            try {
                File cacheFile = isHttp(uri) && diskCacheDir != null ? new File(diskCacheDir, md5(uri)) : null;
                if (cacheFile != null && cacheFile.isFile()) {
                    data = readAll(new FileInputStream(cacheFile));
                    from = BitmapLoadFrom.DISK_CACHE;
                } else if (isHttp(uri)) {
                    data = download(uri);
                    if (cacheFile != null && (diskCacheDir.isDirectory() || diskCacheDir.mkdirs())) {
                        try (OutputStream out = new FileOutputStream(cacheFile)) {
                            out.write(data);
                        }
                    }
                } else {
                    data = readAll(new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri));
                }
                bitmap = decode(data, bitmapConfig);
            } catch (Exception | OutOfMemoryError e) {
                LogUtils.e("cannot load " + uri + ": " + e);
            }
            final Bitmap result = bitmap;
            final BitmapLoadFrom loadedFrom = from;
            final long size = data == null ? 0 : data.length;
            main.post(() -> {
                if (pending.get(container) != request) {
                    return;
                }
                pending.remove(container);
                if (result == null) {
                    callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
                    return;
                }
                if (memoryCacheEnabled) {
                    memoryCache.put(uri, result);
                }
                // onLoading comes only once, after the whole image is read, with its full size as
                // both total and current; xUtils reports download progress as it goes.
                callBack.onLoading(container, uri, config, size, size);
                callBack.onLoadCompleted(container, uri, result, config, loadedFrom);
            });
        });
    }

    private static boolean isHttp(String uri) {
        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    private static byte[] download(String uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() >= 300) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private Bitmap decode(byte[] data, Bitmap.Config bitmapConfig) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= Math.max(1, screen.widthPixels)
                || options.outHeight / (sampleSize * 2) >= Math.max(1, screen.heightPixels)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = bitmapConfig;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
