/*
 * Gson reads S and V into ints; voltage stays in hundredths, so 1250 from the device means 12.50
 * V.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * "UPS" section of DevOpsEntity. state: 0 absent, 1 present; voltage in hundredths of a volt.
 */
public class UPSStateEntity {
    /**
     * Stays 0 when S is missing, the same value as absent.
     */
    @SerializedName("S")
    private int state;
    @SerializedName("V")
    private int voltage;

    public int getState() {
        return state;
    }

    public int getVoltage() {
        return voltage;
    }

    @Override
    public String toString() {
        return "UPSStateEntity [state=" + state + ", voltage=" + voltage + "]";
    }
}
