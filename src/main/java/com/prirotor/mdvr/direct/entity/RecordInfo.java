/*
 * Plain holder without Gson keys; each field stays 0 or null until its setter is called. bootTime
 * has no getter, so it shows only in toString.
 */
package com.prirotor.mdvr.direct.entity;

import java.util.List;

/**
 * Recording part ("R") of the maintenance report, filled by TextUtils from keys ONL, RNO, TS and
 * CI.
 */
public class RecordInfo {

    /** ONL: time since boot. */
    private int bootTime;
    /** RNO: number of recording channels. */
    private int channelNum;
    /** TS: video standard, used when working out the reference bit rate. */
    private int ts;
    /** CI: one entry per channel. */
    private List<ChannelInfo> channelInfos;

    public void setBootTime(int bootTime) {
        this.bootTime = bootTime;
    }

    public int getChannelNum() {
        return channelNum;
    }

    /**
     * channelNum and channelInfos are set separately, so nothing here keeps the count equal to the
     * list's size.
     */
    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public int getTs() {
        return ts;
    }

    public void setTs(int ts) {
        this.ts = ts;
    }

    /**
     * Returns the stored list itself, or null before setChannelInfos is called.
     */
    public List<ChannelInfo> getChannelInfos() {
        return channelInfos;
    }

    public void setChannelInfos(List<ChannelInfo> channelInfos) {
        this.channelInfos = channelInfos;
    }

    @Override
    public String toString() {
        return "RecordInfo [bootTime=" + bootTime + ", channelNum=" + channelNum + ", ts=" + ts
                + ", channelInfos=" + channelInfos + "]";
    }
}
