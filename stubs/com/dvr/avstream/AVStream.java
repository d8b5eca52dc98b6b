package com.dvr.avstream;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the recorder SDK: the receiving end of one live channel. DvrNet.SetAVStream makes
 * the connection feed it; between StartPlay and StopPlay it hands each frame and sound buffer to
 * the interfaces set on it, on the feeding thread.
 */
public class AVStream {

    private int mChannel = -1;
    private volatile boolean mPlaying;
    private volatile RealPlayInterface mVideo;
    private volatile AudioTrackInterface mAudio;
    private volatile byte[] mFrame;
    private volatile int mWidth, mHeight;

    /** Binds the stream to a channel. */
    public int GetHandle(int channel) {
        mChannel = channel;
        return 0;
    }

    public int CloseHandle() {
        mPlaying = false;
        mChannel = -1;
        return 0;
    }

    public int StartPlay() {
        if (mChannel < 0) {
            return -1;
        }
        mPlaying = true;
        return 0;
    }

    public int StopPlay() {
        mPlaying = false;
        return 0;
    }

    public void SetVideoInterface(RealPlayInterface video) {
        mVideo = video;
    }

    public void SetAudioInterface(AudioTrackInterface audio) {
        mAudio = audio;
    }

    /** Called by the connection with a RGB565 frame of the channel. */
    public void InputVideoData(byte[] rgb565, int width, int height) {
        mFrame = rgb565;
        mWidth = width;
        mHeight = height;
        RealPlayInterface video = mVideo;
        if (mPlaying && video != null) {
            video.RealPlayRGBFrame(mChannel, rgb565, width, height);
        }
    }

    /** Called by the connection with 16-bit PCM of the channel. */
    public void InputAudioData(byte[] pcm, int length) {
        AudioTrackInterface audio = mAudio;
        if (mPlaying && audio != null) {
            audio.InputAudioData(mChannel, pcm, length);
        }
    }

    /** Saves the last frame to the file, PNG for a ".png" name, else JPEG; -1 before any frame. */
    public int Capture(String saveFullName) {
        byte[] frame = mFrame;
        if (frame == null) {
            return -1;
        }
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame));
        try (FileOutputStream out = new FileOutputStream(saveFullName)) {
            boolean png = saveFullName.toLowerCase().endsWith(".png");
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            bitmap.recycle();
        }
    }
}
