/*
 * Gson reads N and S into name and state; a missing key leaves null or 0, and the getters return
 * the values as read.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One serial port of SerialEntity ("SS" array): its name and connect state.
 */
public class SerialPortEntity {
    @SerializedName("N")
    private String name;
    @SerializedName("S")
    private int state;

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "SerialPortEntity [name=" + name + ", state=" + state + "]";
    }
}
