/*
 * Gson model of the serial section that DevOpsEntity binds to "SERIAL". It holds a count from key
 * "C" and an array of port entries from "SS", and toString prints each port through
 * Arrays.toString.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class SerialEntity {
    /**
     * Read independently of the "SS" array. Nothing here checks that it equals the array's length.
     */
    @SerializedName("C")
    private int number;
    @SerializedName("SS")
    private SerialPortEntity[] SerialPortEntities;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public SerialPortEntity[] getSerialPortEntities() {
        return SerialPortEntities;
    }

    /**
     * The field name starts with an uppercase letter, so it differs from the parameter only in
     * case and the assignment needs no "this.".
     */
    public void setSerialPortEntities(SerialPortEntity[] serialPortEntities) {
        SerialPortEntities = serialPortEntities;
    }

    @Override
    public String toString() {
        return "SerialEntity [" +
                "number=" + number +
                ", SerialPortEntities=" + Arrays.toString(SerialPortEntities) +
                "]";
    }
}
