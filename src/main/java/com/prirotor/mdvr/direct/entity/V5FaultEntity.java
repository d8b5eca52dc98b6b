/*
 * Gson model for one fault entry: the JSON key ID fills faultId and the nested object under P
 * fills v5FaultChildEntity, which stays null when the key is absent; toString is for logging.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One fault: its id (1 and 2 are GPS faults) and, when it concerns channels or storage, the
 * affected parts.
 */
public class V5FaultEntity {

    @SerializedName("ID")
    public int faultId;

    @SerializedName("P")
    public V5FaultChildEntity v5FaultChildEntity;

    @Override
    public String toString() {
        return "V5FaultEntity [faultId=" + faultId + ", v5FaultChildEntity=" + v5FaultChildEntity + "]";
    }
}
