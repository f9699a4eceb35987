/**
 * Stand-in for the unserved com.zwj.zwjutils library: loads an image from a URL (HttpURLConnection) or a file
 * into an ImageView on a background thread; the result is set on the main thread.
 */
package com.zwj.zwjutils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageBuilder {

    public enum LoadMode {URL, FILE}

    /** Shown while loading (unless setNoDefault(true)); 0 = none. */
    public static int globalDefaultImgId;
    /** Shown when loading fails, unless setErrorImgId gives another one; 0 = none. */
    public static int globalDefaultErrorImgId;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Downloaded pictures by URL, so that a list refresh does not download them again. */
    private static final LruCache<String, Bitmap> URL_CACHE = new LruCache<>(20);

    private final ImageView imageView;
    private final String src;
    private final LoadMode mode;
    private boolean noDefault;
    private int errorImgId = globalDefaultErrorImgId;

    public ImageBuilder(Context context, ImageView imageView, String src, LoadMode mode) {
        this.imageView = imageView;
        this.src = src;
        this.mode = mode;
    }

    public ImageBuilder setNoDefault(boolean noDefault) {
        this.noDefault = noDefault;
        return this;
    }

    public ImageBuilder setErrorImgId(int errorImgId) {
        this.errorImgId = errorImgId;
        return this;
    }

    public void build() {
        // The view remembers the last source asked for, so a late answer for a recycled row is dropped.
        imageView.setTag(src);
        Bitmap cached = mode == LoadMode.URL && src != null ? URL_CACHE.get(src) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (!noDefault && globalDefaultImgId != 0) {
            imageView.setImageResource(globalDefaultImgId);
        }
        if (TextUtils.isEmpty(src)) {
            showError();
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = mode == LoadMode.URL ? download(src) : BitmapFactory.decodeFile(src);
                if (bitmap != null && mode == LoadMode.URL) {
                    URL_CACHE.put(src, bitmap);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.equals(src, (String) imageView.getTag())) {
                            return;
                        }
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            showError();
                        }
                    }
                });
            }
        });
    }

    private void showError() {
        if (errorImgId != 0) {
            imageView.setImageResource(errorImgId);
        }
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
