/*
 * Groups voltage, temperature, speed and speed unit as display strings. The constructor sets all
 * four, and they stay public and writable afterwards.
 */
package com.prirotor.mdvr.direct.entity;

public class DeviceStatus {

    public DeviceStatus(String vol, String temp, String speed, String speedUnit) {
        this.voltage = vol;
        this.temperature = temp;
        this.speed = speed;
        this.speedUnit = speedUnit;
    }

    public String voltage;

    public String temperature;

    public String speed;

    public String speedUnit;

}
