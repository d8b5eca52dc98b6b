/*
 * Gson reads I, TP and ST into three ints, each 0 when its key is missing; there are no getters,
 * so only toString shows them.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One element of the "S" array of DevOpsEntity: a storage device by index and type, and its
 * state.
 */
public class StorageStateEntity {
    @SerializedName("I")
    private int index;
    @SerializedName("TP")
    private int type;
    @SerializedName("ST")
    private int state;

    @Override
    public String toString() {
        return "StorageStateEntity [index=" + index + ", type=" + type + ", state=" + state + "]";
    }
}
