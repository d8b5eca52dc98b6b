/*
 * Each download first stops the previous one, then starts the recorder's transfer into a fresh
 * file named after the span. It polls progress on a background thread until the copy completes,
 * fails, stalls or is stopped. Only a complete copy is parsed, sorted by time of day and published
 * into the shared static list. mTaskId ties a poll loop to its own download: a later download or a
 * stop changes it, which ends the older loop.
 */
package com.prirotor.mdvr.direct.biz;

import android.util.Log;

import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.common.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Copies the black box data of a span to a file on the phone through the recorder's data file
 * transfer (polled with GetDownloaddataProcess), then reads the file. Each line of the file is one
 * sample: {@code yyyyMMddHHmmss,speed,latitude,longitude,alarm,state}; other lines are skipped.
 * The samples read last are shared by all instances, so the chart sees what the activity fetched.
 */
public class BlackBoxImpl implements IBlackBoxBiz {

    private static final String TAG = "BlackBoxImpl";

    /** Transfer type of the black box data, as exportBlackBoxFile asks for it. */
    private static final int BLACK_BOX_TYPE = 30;
    private static final String BLACK_BOX_PATH = Constant.SAVE_FILES_PATH + "BlackBox/";
    private static final long POLL_MILLIS = 500;
    /** The copy is given up after this long without any progress. */
    private static final long STALL_MILLIS = 30000;
    /** The transfer takes a task id from the caller; these stay clear of the recorder's own. */
    private static final AtomicInteger TASK_IDS = new AtomicInteger(1 << 20);

    /**
     * This class only ever replaces the list as a whole after a complete copy; volatile so a
     * reader on another thread sees the new list.
     */
    private static volatile List<Record> sRecords = Collections.emptyList();

    /**
     * Task id of the copy being polled, -1 when there is none.
     */
    private volatile int mTaskId = -1;
    private volatile boolean mStopped;

    @Override
    public int downloadBlackBoxData(String startTime, String endTime) {
        // Stopping first gives the earlier poll loop a different mTaskId, so that loop exits even
        // though mStopped is reset below.
        stopDownloadBlackBoxData();
        // Ids start at 1 << 20 = 1048576 and rise by one per download, shared by every instance.
        final int taskId = TASK_IDS.getAndIncrement();
        final File file = new File(BLACK_BOX_PATH + startTime + "_" + endTime + ".dat");
        file.getParentFile().mkdirs();
        // Deleting an earlier copy of the same span keeps its old length from passing the
        // completeness check in waitForFile.
        file.delete();
        mStopped = false;
        int result = mDvrNet.StartDownloadDataFile(BLACK_BOX_TYPE, file.getAbsolutePath(), startTime, endTime, taskId);
        Log.d(TAG, "downloadBlackBoxData(" + startTime + "," + endTime + ") result=" + result);
        if (result != 0)
            return result;
        // Set only once the recorder has accepted the task; the poll loop runs only while this
        // equals its taskId.
        mTaskId = taskId;
        // Polled on the multi executor, so the single one stays free for playback commands.
        BaseBiz.executeMulti(new Runnable() {
            @Override
            public void run() {
                if (waitForFile(taskId, file))
                    sRecords = read(file);
                // Cleared only if no newer download has taken over the field in the meantime.
                if (mTaskId == taskId)
                    mTaskId = -1;
            }
        });
        return result;
    }

    /** true once the whole file is on the phone; false on an error, a stop or a stall. */
    private boolean waitForFile(int taskId, File file) {
        // lastChange starts now, so a transfer that never reports progress is given up after
        // STALL_MILLIS, about 60 polls of 500 ms.
        long sent = -1, lastChange = System.currentTimeMillis();
        while (!mStopped && mTaskId == taskId) {
            String json = mDvrNet.GetDownloaddataProcess(taskId);
            try {
                if (json != null && json.length() > 0) {
                    JSONObject object = new JSONObject(json);
                    if (object.optInt("ERRORCODE", 0) != 0) {
                        Log.w(TAG, "black box copy failed: " + json);
                        return false;
                    }
                    long total = object.optLong("TOTALSIZE", 0);
                    long now = object.optLong("SENDSIZE", 0);
                    if (now != sent) {
                        sent = now;
                        lastChange = System.currentTimeMillis();
                    }
                    // Done only when the recorder reports all TOTALSIZE bytes sent and the local
                    // file is at least that long, so read does not start on a file that is still
                    // shorter than the reported size.
                    if (total > 0 && now >= total && file.length() >= total)
                        return true;
                }
            } catch (JSONException e) {
                // A progress string that does not parse is logged and polling goes on, but it does
                // not reset the stall timer.
                Log.w(TAG, "progress: " + json, e);
            }
            if (System.currentTimeMillis() - lastChange > STALL_MILLIS)
                return false;
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static List<Record> read(File file) {
        List<Record> records = new ArrayList<Record>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.trim().split(",");
                if (f.length < 6 || f[0].length() != 14)
                    continue;
                try {
                    // Only the hhmmss part, characters 8 to 13, is used: "123045" gives 12*3600 +
                    // 30*60 + 45 = 45045. The date part is dropped, so samples from different days
                    // share one time axis.
                    int second = Integer.parseInt(f[0].substring(8, 10)) * 3600
                            + Integer.parseInt(f[0].substring(10, 12)) * 60 + Integer.parseInt(f[0].substring(12, 14));
                    // If any field fails to parse, the catch below drops the whole line.
                    records.add(new Record(second, Float.parseFloat(f[1]), Double.parseDouble(f[2]),
                            Double.parseDouble(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5])));
                } catch (NumberFormatException e) {
                    // not a sample line
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "read " + file, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
        // The difference of two seconds-of-day values stays within ±86399, so the subtraction
        // cannot overflow.
        Collections.sort(records, new Comparator<Record>() {
            @Override
            public int compare(Record a, Record b) {
                return a.second - b.second;
            }
        });
        Log.d(TAG, "read " + records.size() + " black box samples from " + file);
        return records;
    }

    @Override
    public void stopDownloadBlackBoxData() {
        mStopped = true;
        // Read into a local before clearing, so StopTask gets the id of the copy that is running.
        int taskId = mTaskId;
        mTaskId = -1;
        if (taskId != -1)
            mDvrNet.StopTask(taskId);
    }

    @Override
    public List<Record> getBlackBoxData() {
        return sRecords;
    }
}
