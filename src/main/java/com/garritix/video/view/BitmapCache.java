/*
 * A static map from channel number to its last picture. All three methods lock the map itself, so
 * each store, read or clear happens as a whole.
 */
package com.garritix.video.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Last picture of each preview tile, so a page shows its channels again at once after it was
 * paused or rebuilt. The key is the channel number (page * tiles a page + tile in the channel grid).
 * Written from the stream threads and read on the UI thread, hence synchronized.
 */
public class BitmapCache {

    private static final Map<Integer, VideoView.LittleBitmap> sCache = new HashMap<Integer, VideoView.LittleBitmap>();

    /**
     * Stores the picture under key; a null picture removes the entry.
     */
    public static void wirteBitmap(int key, VideoView.LittleBitmap bitmap) {
        synchronized (sCache) {
            if (bitmap == null) {
                sCache.remove(key);
            } else {
                // Keeps the given object itself; a later store under the same key replaces it.
                sCache.put(key, bitmap);
            }
        }
    }

    /**
     * @return the picture stored under key, or null when there is none
     */
    public static VideoView.LittleBitmap readBitmap(int key) {
        synchronized (sCache) {
            return sCache.get(key);
        }
    }

    /** Forgets every picture (new login, logout). */
    public static void removeAllBitmap() {
        synchronized (sCache) {
            sCache.clear();
        }
    }
}
