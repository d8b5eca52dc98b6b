/*
 * Gson maps the five keys both ways, so a list read from the device can be written back out as
 * JSON.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One remote device (IP camera) of the list GetRemoteDeviceList returns, index = channel. The
 * settings page also hands this list to and from its web view as JSON.
 */
public class RedEVEntity {

    /** 1 when the channel uses this remote device. */
    @SerializedName("EN")
    private int en;

    /** -1 when the device cannot be reached. */
    @SerializedName("LOCK")
    private int lock;

    /**
     * ip, port and name have no accessors; they are kept so the JSON round trip carries them
     * through.
     */
    @SerializedName("IP")
    private String ip;

    @SerializedName("PORT")
    private int port;

    @SerializedName("NAME")
    private String name;

    public int getEn() {
        return en;
    }

    public int getLock() {
        return lock;
    }

    @Override
    public String toString() {
        return "RedEVEntity [en=" + en + ", lock=" + lock + ", ip=" + ip + ", port=" + port + ", name=" + name + "]";
    }
}
