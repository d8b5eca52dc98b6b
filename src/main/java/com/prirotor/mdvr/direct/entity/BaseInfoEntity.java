/*
 * Gson reads SN and TM into the two private strings; there are no getters, so only toString shows
 * them.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * "BI" section of DevOpsEntity: serial number and time of the device.
 */
public class BaseInfoEntity {
    @SerializedName("SN")
    private String serialNumber;
    @SerializedName("TM")
    private String time;

    @Override
    public String toString() {
        return "BaseInfoEntity [serialNumber=" + serialNumber + ", time=" + time + "]";
    }
}
