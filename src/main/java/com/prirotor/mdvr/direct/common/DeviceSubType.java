/*
 * Pairs each sub type with the number the device sends; these values start at 1, while ordinal()
 * starts at 0.
 */
package com.prirotor.mdvr.direct.common;

/**
 * Device sub type reported at login as "stype". Compare with getValue(), never ordinal().
 */
public enum DeviceSubType {

    X1_M(1),
    X1_V2_M1H0401_AHD(2),
    X1_V2_M1SH0401_AHD(3),
    X7_SV(4);

    private int value;

    private DeviceSubType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
