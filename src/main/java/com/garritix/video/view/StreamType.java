/*
 * get() returns the stored code rather than ordinal(), so reordering the constants would not
 * change the codes 0, 1 and 2 sent to the device calls.
 */
package com.garritix.video.view;

/**
 * Stream of a live channel; get() is the code handed to StartRealAv and RealPlayControl.
 */
public enum StreamType {

    /** Full-quality main stream, used for a single enlarged channel. */
    MAIN_STREAM_TYPE(0),
    /** Sub stream. */
    SUB_STREAM_TYPE(1),
    /** Low-rate stream for phones, used in the multi-channel grid. */
    PHONE_STREAM_TYPE(2);

    private final int value;

    StreamType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }
}
