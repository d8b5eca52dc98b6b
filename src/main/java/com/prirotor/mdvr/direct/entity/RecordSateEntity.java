/*
 * Gson reads RS and ONL into two ints; there are no getters, so the values appear only through
 * toString.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * "R" section of DevOpsEntity: recording channel mask and time online.
 */
public class RecordSateEntity {
    @SerializedName("RS")
    private int recordMask;
    @SerializedName("ONL")
    private int online;

    @Override
    public String toString() {
        return "RecordSateEntity [recordMask=" + recordMask + ", online=" + online + "]";
    }
}
