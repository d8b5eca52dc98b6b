/*
 * Implementations get a channel index and redraw just that channel.
 */
package com.garritix.video.view;

/**
 * Asks a view to repaint one channel from the picture kept in {@link BitmapCache}.
 */
public interface OnChannelUIRefresh {

    void onChannelUIRefresh(int channel);
}
