/*
 * Decodes drawables into bitmaps on a background task and keeps them in a process-wide LRU cache.
 * loadBitmap tags the view with the id and starts BitmapWorkerTask. The task draws the resource
 * with decodeBitmap, stores it under String.valueOf(resId), and sets it on the view only while the
 * view still carries that id. Callers can check getBitmapFromMemCache first to skip the task.
 */
package com.prirotor.mdvr.direct.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.ralvebex.mdvr.direct.R;

import java.lang.ref.WeakReference;

/**
 * Loads the playback images off the UI thread and keeps them in a memory cache keyed by the
 * resource id in decimal.
 */
public class ImageUtil {

    /** The images PlaybackImageAdapter shows, one row each. */
    public static final int[] imgResId = {
            R.drawable.playback_video_play_icon_selector,
            R.drawable.playback_video_pause_icon_selector,
            R.drawable.playback_video_playsound_icon_selector,
            R.drawable.playback_video_stopsound_icon_selector };

    /** Shape drawables have no size of their own; they are drawn at this size. */
    private static final int DEFAULT_SIZE = 96;

    /** An eighth of the memory the VM may use, counted in kilobytes. */
    private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        // Sizes are counted in kilobytes to match the cache limit: a 96x96 ARGB bitmap is 36864
        // bytes, so it counts as 36.
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };

    public static Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is kept, so two tasks for the same id do not replace each other's
        // bitmap.
        if (key != null && bitmap != null && getBitmapFromMemCache(key) == null)
            mMemoryCache.put(key, bitmap);
    }

    /** Decodes the resource in the background, caches it and shows it in the view. */
    public static void loadBitmap(Resources res, int resId, ImageView imageView) {
        // The view is tagged with the id, so a recycled row does not get an older row's image.
        imageView.setTag(resId);
        new BitmapWorkerTask(res, imageView).execute(resId);
    }

    /** Draws any drawable (bitmap, shape or state list) into a bitmap. */
    public static Bitmap decodeBitmap(Resources res, int resId) {
        Drawable drawable = res.getDrawable(resId);
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        // A zero or negative intrinsic size, as shapes and colours report, falls back to
        // DEFAULT_SIZE.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final Resources mResources;
        /**
         * Weak, so a view that has left the screen can be collected while the decode runs.
         */
        private final WeakReference<ImageView> mImageViewReference;
        private int mResId;

        BitmapWorkerTask(Resources res, ImageView imageView) {
            mResources = res;
            mImageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            mResId = params[0];
            Bitmap bitmap = decodeBitmap(mResources, mResId);
            // Cached from the worker thread; LruCache synchronizes its own get and put.
            addBitmapToMemoryCache(String.valueOf(mResId), bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = mImageViewReference.get();
            // The tag check drops the result when the view has since been given another id.
            if (imageView != null && bitmap != null && Integer.valueOf(mResId).equals(imageView.getTag()))
                imageView.setImageBitmap(bitmap);
        }
    }
}
