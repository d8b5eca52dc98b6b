/*
 * Gson model whose FAULT JSON array fills v5FaultArray; a report without that key leaves the array
 * null, which Arrays.toString prints as "null".
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Fault report of GetYunweiInfo(0, x): the list of current (x = 0) or past (x = 1) faults.
 */
public class V5FaultReportEntity {

    @SerializedName("FAULT")
    public V5FaultEntity[] v5FaultArray;

    @Override
    public String toString() {
        return "V5FaultReportEntity [v5FaultArray=" + Arrays.toString(v5FaultArray) + "]";
    }
}
