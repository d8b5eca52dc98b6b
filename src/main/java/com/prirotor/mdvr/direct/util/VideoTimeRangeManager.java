/*
 * Holds one process-wide map from channel to recorded spans. set replaces the whole content with a
 * copy of each channel's list, and get returns the held map itself rather than a copy.
 */
package com.prirotor.mdvr.direct.util;

import com.garritix.timeline.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recorded spans per channel that the playback seek bars show. It holds its own copy, so a new
 * file search does not change the spans of a playback already open.
 */
public class VideoTimeRangeManager {

    private static VideoTimeRangeManager mInstance;

    private final Map<Integer, List<Timestamp>> mTimeRange = new HashMap<Integer, List<Timestamp>>();

    private VideoTimeRangeManager() {
    }

    public static synchronized VideoTimeRangeManager newInstance() {
        if (mInstance == null)
            mInstance = new VideoTimeRangeManager();
        return mInstance;
    }

    public synchronized Map<Integer, List<Timestamp>> get() {
        return mTimeRange;
    }

    public synchronized void set(Map<Integer, List<Timestamp>> timeRange) {
        // A null argument leaves the map empty.
        mTimeRange.clear();
        if (timeRange == null)
            return;
        for (Map.Entry<Integer, List<Timestamp>> entry : timeRange.entrySet()) {
            List<Timestamp> value = entry.getValue();
            // Copies each list but not the Timestamp objects in it; a channel given a null list
            // keeps a null entry.
            mTimeRange.put(entry.getKey(), value == null ? null : new ArrayList<Timestamp>(value));
        }
    }
}
