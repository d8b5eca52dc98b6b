/*
 * Declares the operations on one previewed channel: start and stop, pausing and resuming with a
 * stream change, two-way audio (open, close, mute, pushing voice bytes), picture adjustments as
 * set/get pairs, and a snapshot that reports a result code.
 */
package com.garritix.video.view;

/**
 * Live preview of one channel: stream control, sound and snapshot.
 */
public interface IPreviewBiz {

    void playVideo();

    void stopVideo();

    /** Pauses the channel's real-time stream. */
    void pause();

    /** Resumes the stream, switching to the given stream type if it differs. */
    void switchStream(StreamType stream);

    void openVoice();

    void closeVoice();

    void setMute(boolean isMute);

    void writeVoiceData(byte[] data, int dataLen);

    void setLight(int light);

    int getLight();

    void setColority(int colority);

    int getColotiry();

    void setSaturation(int saturation);

    int getSaturation();

    void setContrast(int contrast);

    int getContrast();

    /** Saves the current picture to saveFullName; returns the stream's result code. */
    int getCaptureSnapshot(String saveFullName);

    int setAliveVolume();
}
