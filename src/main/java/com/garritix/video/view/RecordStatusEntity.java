/*
 * The fields have only getters, so the object is read-only once Gson fills it, and a key missing
 * from the JSON leaves 0, meaning no channel. Bit n stands for channel n, as
 * VideoView.setRevAlarmStatus reads it: rev = 5 means channels 0 and 2 record on the main stream.
 */
package com.garritix.video.view;

/**
 * Recording status pushed by the device as "SENDRECORDSTATUS". Gson fills the fields from the
 * JSON keys of the same names: rev and res (channels recording on the main and sub stream), mt
 * and st (channels recording on alarm, main and sub stream). Each is a channel bit mask.
 */
public class RecordStatusEntity {

    private int rev;
    private int res;
    private int mt;
    private int st;

    public int getRev() {
        return rev;
    }

    public int getRes() {
        return res;
    }

    public int getMt() {
        return mt;
    }

    public int getSt() {
        return st;
    }

    @Override
    public String toString() {
        return "RecordStatusEntity [rev=" + rev + ", res=" + res + ", mt=" + mt + ", st=" + st + "]";
    }
}
