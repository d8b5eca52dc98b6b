package com.garritix.video.view;

/**
 * Told when the preview switches between the single-channel view and the channel grid.
 */
public interface OnVideoFrameChangedListener {

    /**
     * @param channel the channel shown (single) or the channel the grid opens on (group)
     * @param videoFrameType the view now shown
     */
    void onVideoFrameChangedListener(int channel, VideoFrameType videoFrameType);
}
