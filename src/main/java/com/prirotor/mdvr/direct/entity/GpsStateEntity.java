/*
 * Gson fills s, si and n from keys S, SI and N; BDStateEntity inherits the same fields, so one
 * mapping serves both sections.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * "GPS" section of DevOpsEntity. s is the positioning state (2 normal signal, 3 invalid
 * signal, other values: module absent), si the signal level, n the number of satellites.
 */
public class GpsStateEntity {
    /**
     * A missing S gives 0, which falls under module absent.
     */
    @SerializedName("S")
    private int s;
    @SerializedName("SI")
    private int si;
    @SerializedName("N")
    private int n;

    public int getS() {
        return s;
    }

    public int getSi() {
        return si;
    }

    public int getN() {
        return n;
    }

    @Override
    public String toString() {
        return "GpsStateEntity [s=" + s + ", si=" + si + ", n=" + n + "]";
    }
}
