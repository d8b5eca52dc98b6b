package com.dvr.net;

/**
 * Stand-in for the recorder SDK: GPS report, S is the speed in hundredths of km/h.
 */
public class SimpleGPSInfo {
    public int S;
}
