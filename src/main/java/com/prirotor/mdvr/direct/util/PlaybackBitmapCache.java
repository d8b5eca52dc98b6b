/*
 * Holds one saved frame per channel number in a static map. Every access is synchronized on the
 * class, so playback code on different threads can store and read frames.
 */
package com.prirotor.mdvr.direct.util;

import android.util.SparseArray;

import com.garritix.video.view.VideoView;

/**
 * The last frame of each paused playback channel, so the frame can be drawn again when the channel
 * is shown paused in another playback screen.
 */
public class PlaybackBitmapCache {

    private static final SparseArray<VideoView.LittleBitmap> mBitmaps = new SparseArray<VideoView.LittleBitmap>();

    private PlaybackBitmapCache() {
    }

    public static synchronized void wirteBitmap(int channel, VideoView.LittleBitmap bitmap) {
        // A later frame for the same channel replaces the earlier one.
        mBitmaps.put(channel, bitmap);
    }

    /** Null when no frame was saved for the channel. */
    public static synchronized VideoView.LittleBitmap readBitmap(int channel) {
        return mBitmaps.get(channel);
    }

    public static synchronized void removeAllBitmap() {
        mBitmaps.clear();
    }
}
