package com.dvr.net;

/**
 * Stand-in for the recorder SDK: vehicle OBD readings, each in hundredths of its unit.
 */
public class OBDInfo {
    /** Speed. */
    public int S;
    /** Engine rotation. */
    public int R;
    /** Water temperature. */
    public int WT;
    /** Total distance. */
    public int T;
    /** Total fuel. */
    public int TY;
    /** Trip distance. */
    public int DL;
    /** Trip fuel. */
    public int DY;
    /** Brake, above 0 while pressed. */
    public int B;
    /** Accelerator position. */
    public int A;
}
