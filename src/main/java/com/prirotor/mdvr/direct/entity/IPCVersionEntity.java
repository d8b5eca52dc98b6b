/*
 * Gson reads the VER key into version; an element without VER gives null from getVersion.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One element of the list GetIPCVers returns for a channel's IP camera.
 */
public class IPCVersionEntity {

    @SerializedName("VER")
    private String version;

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "IPCVersionEntity [version=" + version + "]";
    }
}
