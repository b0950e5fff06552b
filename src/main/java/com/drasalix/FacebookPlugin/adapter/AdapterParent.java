package com.drasalix.FacebookPlugin.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the plug-in's list adapters: keeps the activity and loads pictures off the UI thread
 * into a memory cache shared by every screen.
 */
public abstract class AdapterParent extends BaseAdapter {

    /**
     * Shared by all screens and filled on the UI thread, but readable from any thread. It is keyed
     * by address alone, whatever width the picture was scaled to. Nothing removes entries.
     */
    private static final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();

    private final Activity context;

    public AdapterParent(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return context;
    }

    /** The cached picture, or null. */
    public static Bitmap getBitmap(String url) {
        // Returns only what a finished load stored; it never starts a download.
        return cache.get(url);
    }

    public static AsyncTask<Void, Void, Bitmap> getBitmap(String url, OnBitmapPreparedListener listener) {
        return getBitmap(url, listener, 0);
    }

    /**
     * Loads the picture on a background thread, scaled down to width when width is above 0 and
     * the picture is wider, caches it and hands it to the listener on the UI thread. A picture
     * that can't be loaded is only printed.
     */
    public static AsyncTask<Void, Void, Bitmap> getBitmap(final String url, final OnBitmapPreparedListener listener, final int width) {
        return new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null && width > 0 && bitmap.getWidth() > width) {
                        // Keeps the aspect ratio. For example, 1200x800 at width 600 gives
                        // 800*600/1200 = 400 high. Multiplying before dividing keeps integer
                        // precision.
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
                    }
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A failed load is neither cached nor reported; the listener is never called.
                if (bitmap != null) {
                    cache.put(url, bitmap);
                    listener.onBitmapPrepared(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface OnBitmapPreparedListener {
        void onBitmapPrepared(Bitmap bitmap);
    }
}
