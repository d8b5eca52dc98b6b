/*
 * Gson reads V and MCU into two strings, which stay null when missing; there are no getters, so
 * only toString shows them.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * "SWI" section of DevOpsEntity: firmware and MCU versions.
 */
public class SoftwareInfoEntity {
    @SerializedName("V")
    private String version;
    @SerializedName("MCU")
    private String mcu;

    @Override
    public String toString() {
        return "SoftwareInfoEntity [version=" + version + ", mcu=" + mcu + "]";
    }
}
