/*
 * Defines the black box calls and their sample type: a download is started and may be stopped, and
 * its parsed result is fetched afterwards through getBlackBoxData, which keeps returning the last
 * complete result while a new copy runs.
 */
package com.prirotor.mdvr.direct.biz;

import com.garritix.video.view.IBaseBiz;

import java.util.List;

/**
 * The black box data (speed, position, alarms, state) recorded with the video, for linked playback.
 */
public interface IBlackBoxBiz extends IBaseBiz {

    /** One black box sample. */
    class Record {
        /** Seconds since midnight of the sample's day. */
        public final int second;
        /** km/h */
        public final float speed;
        /**
         * Taken as written in the sample line; no scaling or range check is applied to either
         * value.
         */
        public final double latitude, longitude;
        /** Alarm and state bits as the recorder reports them. */
        public final int alarm, state;

        /**
         * All fields are final and set only here, so a Record cannot change once it is built.
         */
        public Record(int second, float speed, double latitude, double longitude, int alarm, int state) {
            this.second = second;
            this.speed = speed;
            this.latitude = latitude;
            this.longitude = longitude;
            this.alarm = alarm;
            this.state = state;
        }
    }

    /**
     * Starts copying the black box data of the span (yyyyMMddHHmmss) from the recorder to the phone;
     * the data is read in the background once the copy is complete.
     * @return 0 when the recorder took the request
     */
    int downloadBlackBoxData(String startTime, String endTime);

    /** Stops a copy that is still running. */
    void stopDownloadBlackBoxData();

    /** The samples of the last complete copy in time order; empty until one is read. */
    List<Record> getBlackBoxData();
}
