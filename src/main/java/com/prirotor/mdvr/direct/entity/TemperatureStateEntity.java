/*
 * Gson reads IN and OUT as floats, which stay 0.0 when missing; there are no getters, so only
 * toString shows them.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * "T" section of DevOpsEntity: inside and outside temperature.
 */
public class TemperatureStateEntity {
    @SerializedName("IN")
    private float inside;
    @SerializedName("OUT")
    private float outside;

    @Override
    public String toString() {
        return "TemperatureStateEntity [inside=" + inside + ", outside=" + outside + "]";
    }
}
