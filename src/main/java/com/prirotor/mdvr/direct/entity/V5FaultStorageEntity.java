package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A faulty storage device: its type and its index (0 to 15) among devices of that type.
 */
public class V5FaultStorageEntity {

    @SerializedName("I")
    public int index;

    @SerializedName("T")
    public int type;

    @Override
    public String toString() {
        return "V5FaultStorageEntity [index=" + index + ", type=" + type + "]";
    }
}
