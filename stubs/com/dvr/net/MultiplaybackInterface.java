package com.dvr.net;

/**
 * Stand-in for the recorder SDK: receives the frames of a playback started with
 * DvrNet.MultiPlay, on a background thread.
 */
public interface MultiplaybackInterface {

    /**
     * @param pRGB565 nWidth x nHeight pixels, RGB565, two bytes each, little endian
     * @param nParams time of the frame in seconds of its day
     */
    void MultiplayCallback(int nUserData, int nChannel, int nFrameType, byte[] pRGB565, int nWidth,
            int nHeight, int nParams);
}
