package com.dvr.net;

/**
 * Stand-in for the recorder SDK: one alarm input/output line of the recorder.
 */
public class IOInfo {
    /** 1 when the line is active. */
    public int status;
    /** 1 when the line is in use. */
    public int use;
    public String name;

    public IOInfo() {
    }

    public IOInfo(String name, int status, int use) {
        this.name = name;
        this.status = status;
        this.use = use;
    }
}
