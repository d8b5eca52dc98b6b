package com.dvr.net;

/**
 * Stand-in for the recorder SDK: speed pulse counter.
 */
public class PluseInfo {
    public int nCount;
}
