/*
 * A lazily created single instance that holds, per channel, a list of spans sorted by start. add
 * inserts each span in place, and clear empties all channels.
 */
package com.garritix.timeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the recorded spans of the last file search, per channel (0, 1, 2...). The playback page
 * fills it; the playback activities copy it when they open.
 */
public class VideoTimestampManager {

    private static VideoTimestampManager mInstance;

    private final Map<Integer, List<Timestamp>> mTimestamps = new HashMap<Integer, List<Timestamp>>();

    private VideoTimestampManager() {
    }

    public static synchronized VideoTimestampManager newInstance() {
        if (mInstance == null)
            mInstance = new VideoTimestampManager();
        return mInstance;
    }

    public synchronized Map<Integer, List<Timestamp>> get() {
        // Returns the held map itself, so callers see, and can change, the same lists that add and
        // clear work on.
        return mTimestamps;
    }

    /** Adds one span to a channel's list, keeping the list ordered by start time. */
    public synchronized void add(int channel, Timestamp timestamp) {
        List<Timestamp> list = mTimestamps.get(channel);
        if (list == null) {
            list = new ArrayList<Timestamp>();
            mTimestamps.put(channel, list);
        }
        int i = 0;
        // Stops after all spans with an equal or smaller start, so spans with equal starts keep
        // their arrival order. Example: with starts 10, 30 and 50, a new span starting at 30 goes
        // at index 2.
        while (i < list.size() && list.get(i).getStartSeconds() <= timestamp.getStartSeconds())
            i++;
        list.add(i, timestamp);
    }

    public synchronized void clear() {
        mTimestamps.clear();
    }
}
