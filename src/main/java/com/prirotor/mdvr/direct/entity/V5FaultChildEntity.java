/*
 * Gson fills the public channel entity and storage array from CH and S, leaving null for a missing
 * key; toString uses Arrays.toString, which prints null rather than throwing.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Parts a fault concerns: video channels and storage devices. Either may be missing.
 */
public class V5FaultChildEntity {

    @SerializedName("CH")
    public V5FaultChannelEntity v5FaultChannelEntity;

    @SerializedName("S")
    public V5FaultStorageEntity[] v5FaultStorageEntityArray;

    @Override
    public String toString() {
        return "V5FaultChildEntity [v5FaultChannelEntity=" + v5FaultChannelEntity
                + ", v5FaultStorageEntityArray=" + Arrays.toString(v5FaultStorageEntityArray) + "]";
    }
}
