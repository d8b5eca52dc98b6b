package com.dvr.avstream;

/**
 * Stand-in for the recorder SDK: receives the live frames of an AVStream, on a background
 * thread.
 */
public interface RealPlayInterface {

    /** rgb holds nWidth x nHeight pixels, RGB565, two bytes each, little endian. */
    void RealPlayRGBFrame(int nChannel, byte[] rgb, int nWidth, int nHeight);
}
