package com.dvr.avstream;

/**
 * Stand-in for the recorder SDK: receives 16-bit mono PCM of a live or played back channel.
 */
public interface AudioTrackInterface {

    void InputAudioData(int nChannel, byte[] mAudioBuffer, int nLen);
}
