/*
 * Small replacement for xUtils 2.x, written for this project from the app's calls; not the
 * original library. Loads an image from an http(s) address or a file path on a background thread,
 * scaled down to about the view's size, and shows it in an ImageView on the main thread.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    private static final int TIMEOUT_MS = 15000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /** The last address asked for each view (main thread only), so an older load cannot win. */
    private static final Map<ImageView, String> REQUESTED = new WeakHashMap<ImageView, String>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BitmapUtils(Context context) {
        this.context = context;
    }

    /** Shows the image at uri in view; if it cannot be loaded, the view keeps what it shows. */
    public void display(final ImageView view, final String uri) {
        // Each call reads and decodes the image anew, with no memory or disk cache, unlike xUtils,
        // whose BitmapUtils keeps loaded bitmaps in both.
        REQUESTED.put(view, uri);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int maxWidth = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        final int maxHeight = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(read(uri), maxWidth, maxHeight);
                } catch (IOException e) {
                    Log.w(TAG, "cannot load " + uri, e);
                }
                final Bitmap loaded = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(REQUESTED.get(view))) {
                            REQUESTED.remove(view);
                            if (loaded != null) {
                                view.setImageBitmap(loaded);
                            }
                        }
                    }
                });
            }
        });
    }

    private static byte[] read(String uri) throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            try {
                if (conn.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                return readAll(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
        }
        return readAll(new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Decodes data, halving its size while it stays at least maxWidth by maxHeight. */
    private static Bitmap decode(byte[] data, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image");
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth
                && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IOException("cannot decode image");
        }
        return bitmap;
    }
}
