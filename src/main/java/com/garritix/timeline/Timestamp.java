/*
 * An immutable recorded span in seconds since midnight, always stored with the start not after the
 * end.
 */
package com.garritix.timeline;

import java.io.Serializable;

/**
 * One recorded span of a channel, as seconds since midnight of the searched day.
 */
public class Timestamp implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int startSeconds;
    private final int endSeconds;

    public Timestamp(int startSeconds, int endSeconds) {
        // A span given backwards is stored in order.
        this.startSeconds = Math.min(startSeconds, endSeconds);
        this.endSeconds = Math.max(startSeconds, endSeconds);
    }

    public int getStartSeconds() {
        return startSeconds;
    }

    public int getEndSeconds() {
        return endSeconds;
    }

    /**
     * Both ends count. For the span 50-100, contains(50) and contains(100) are true and
     * contains(101) is false.
     */
    public boolean contains(int second) {
        return second >= startSeconds && second <= endSeconds;
    }

    @Override
    public String toString() {
        return "Timestamp [" + startSeconds + "-" + endSeconds + "]";
    }
}
