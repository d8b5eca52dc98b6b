/*
 * get() returns the stored value, not ordinal(), so reordering the constants leaves the argument
 * values unchanged.
 */
package com.garritix.video.view;

/**
 * Layout of the live preview: one channel on the page, or a group of channels. get() is the
 * value passed in fragment arguments.
 */
public enum VideoFrameType {

    SINGLE(1),
    GROUP(4);

    private final int value;

    VideoFrameType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }
}
