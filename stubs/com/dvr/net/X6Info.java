package com.dvr.net;

/**
 * Stand-in for the recorder SDK: six-axis sensor, acceleration (X, Y, Z) and angular speed (AX,
 * AY, AZ) in hundredths.
 */
public class X6Info {
    public int X;
    public int Y;
    public int Z;
    public int AX;
    public int AY;
    public int AZ;
}
