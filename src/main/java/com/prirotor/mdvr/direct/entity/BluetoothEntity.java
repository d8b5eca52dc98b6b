/*
 * Gson fills the three fields from keys S, N and CS; a missing key leaves 0 or null.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * "BT" section of DevOpsEntity. state: 0 absent, 1 present, 2 enabled; connectstate: 0 not
 * connected, 1 connected, 2 no value.
 */
public class BluetoothEntity {
    @SerializedName("S")
    private int state;
    @SerializedName("N")
    private String name;
    /**
     * Without CS this stays 0, which reads as not connected rather than no value.
     */
    @SerializedName("CS")
    private int connectstate;

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public int getConnectstate() {
        return connectstate;
    }

    @Override
    public String toString() {
        return "BluetoothEntity [state=" + state + ", name=" + name + ", connectstate=" + connectstate + "]";
    }
}
