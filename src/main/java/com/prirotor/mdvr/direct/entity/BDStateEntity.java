package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * "BD" (BeiDou) section of DevOpsEntity, same keys as GpsStateEntity. s is the positioning state
 * (2 normal signal, 3 invalid signal), si the signal level, n the number of satellites.
 */
public class BDStateEntity {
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
        return "BDStateEntity [s=" + s + ", si=" + si + ", n=" + n + "]";
    }
}
