/*
 * Read-only Gson model: keys MS and SL fill the private fields, which only the getters expose, and
 * a key missing from the JSON reads as 0.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * "WIFI" section of DevOpsEntity: ms is the module state, sl the signal level.
 */
public class WifiStateEntity {
    @SerializedName("MS")
    private int ms;
    @SerializedName("SL")
    private int sl;

    public int getMs() {
        return ms;
    }

    public int getSl() {
        return sl;
    }

    @Override
    public String toString() {
        return "WifiStateEntity [ms=" + ms + ", sl=" + sl + "]";
    }
}
