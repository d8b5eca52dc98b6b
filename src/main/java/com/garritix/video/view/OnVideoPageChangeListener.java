package com.garritix.video.view;

/**
 * Told when the user swipes to another page of the preview pager.
 */
public interface OnVideoPageChangeListener {

    /**
     * @param videoFrameType the view the page belongs to
     * @param channel the first channel of the new page (the page's own channel in single view)
     */
    void onVideoPageChangeListener(VideoFrameType videoFrameType, int channel);
}
