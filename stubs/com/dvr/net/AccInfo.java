package com.dvr.net;

/**
 * Stand-in for the recorder SDK: ignition (ACC) state, 1 when on.
 */
public class AccInfo {
    public int nAcc;
}
