// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
// BitmapUtils: loads an image from an http(s) URL, a file path, or a file:// or content:// URI
// on a background thread, keeps decoded bitmaps in a memory cache and downloaded files in a disk
// cache directory, and on the main thread shows the bitmap on the view or hands it to a
// BitmapLoadCallBack.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

    private static final int TIMEOUT_MILLIS = 15 * 1000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils #" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    /**
     * Downloaded files stay in this directory with no size limit and are never evicted, unlike
     * xUtils 2, whose disk cache is bounded in size.
     */
    private final File diskCacheDir;
    private final LruCache<String, Bitmap> memoryCache;
    private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The uri each view is waiting for; a result for an older uri of the view is dropped. */
    private final Map<View, String> pendingUris = Collections.synchronizedMap(new WeakHashMap<View, String>());

    public BitmapUtils(Context context) {
        this(context, null);
    }

    /**
     * @param diskCachePath directory for downloaded image files; context.getCacheDir() when null
     *                      or empty
     */
    public BitmapUtils(Context context, String diskCachePath) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        if (diskCachePath != null && diskCachePath.length() > 0) {
            diskCacheDir = new File(diskCachePath);
        } else {
            diskCacheDir = this.context.getCacheDir();
        }
        int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        memoryCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount());
            }
        };
    }

    /**
     * Loads uri and shows it on container: as the image of an ImageView, as the background of
     * any other view.
     */
    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    /**
     * Loads uri and, on the main thread, calls callBack.onLoadCompleted or onLoadFailed (with no
     * callback, shows the bitmap as display(container, uri) does). A memory-cache hit is delivered
     * before this method returns.
     */
    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        if (uri == null || uri.length() == 0) {
            pendingUris.remove(container);
            deliverFailure(container, uri, callBack);
            return;
        }
        pendingUris.put(container, uri);
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            pendingUris.remove(container);
            deliverBitmap(container, uri, cached, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        // No onPreLoad, onLoadStarted or onLoading callback is ever made in this stub, unlike
        // xUtils 2, which reports these stages while a load runs.
        EXECUTOR.execute(new LoadTask<T>(container, uri, callBack));
    }

    private <T extends View> void deliverBitmap(T container, String uri, Bitmap bitmap, BitmapLoadFrom from,
                                                BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, displayConfig, from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private <T extends View> void deliverFailure(T container, String uri, BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            // The drawable argument is always null in this stub, whereas xUtils 2 passes the
            // display config's load-failed drawable.
            callBack.onLoadFailed(container, uri, null);
        }
    }

    private class LoadTask<T extends View> implements Runnable {

        private final T container;
        private final String uri;
        private final BitmapLoadCallBack<T> callBack;

        LoadTask(T container, String uri, BitmapLoadCallBack<T> callBack) {
            this.container = container;
            this.uri = uri;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            BitmapLoadFrom from = BitmapLoadFrom.URI;
            try {
                String lower = uri.toLowerCase();
                if (lower.startsWith("http://") || lower.startsWith("https://")) {
                    File cacheFile = new File(diskCacheDir, md5(uri));
                    if (cacheFile.isFile()) {
                        // Bitmaps are decoded at the file's full size here, whereas xUtils 2
                        // samples them down to the display config's maximum bitmap size.
                        bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                        from = BitmapLoadFrom.DISK_CACHE;
                    }
                    if (bitmap == null) {
                        download(uri, cacheFile);
                        bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                        from = BitmapLoadFrom.URI;
                    }
                } else if (lower.startsWith("content://")) {
                    InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
                    if (in != null) {
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    }
                } else if (lower.startsWith("file://")) {
                    bitmap = BitmapFactory.decodeFile(Uri.parse(uri).getPath());
                } else {
                    bitmap = BitmapFactory.decodeFile(uri);
                }
            } catch (Exception e) {
                LogUtils.w("cannot load image " + uri, e);
                bitmap = null;
            }
            if (bitmap != null) {
                memoryCache.put(uri, bitmap);
            }
            final Bitmap result = bitmap;
            final BitmapLoadFrom resultFrom = from;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (pendingUris) {
                        if (!uri.equals(pendingUris.get(container))) {
                            return;
                        }
                        pendingUris.remove(container);
                    }
                    if (result != null) {
                        deliverBitmap(container, uri, result, resultFrom, callBack);
                    } else {
                        deliverFailure(container, uri, callBack);
                    }
                }
            });
        }
    }

    /**
     * Saves the body of url into target, through a temporary file so target is never partial.
     */
    private void download(String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            if (!diskCacheDir.exists()) {
                diskCacheDir.mkdirs();
            }
            File temp = File.createTempFile(target.getName(), ".tmp", diskCacheDir);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!temp.renameTo(target)) {
                temp.delete();
                throw new IOException("cannot write " + target);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
