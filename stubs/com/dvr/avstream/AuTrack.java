package com.dvr.avstream;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Stand-in for the recorder SDK: plays the 16-bit mono PCM of one live channel through an
 * AudioTrack at the sample rate given.
 */
public class AuTrack {

    /** The output; play() opens it, Stop() closes it. */
    public final Player mPlayer = new Player();

    private final int mSampleRate;
    private volatile int mChannel = -1;
    private volatile boolean mMute;

    public AuTrack(int sampleRateInHz) {
        mSampleRate = sampleRateInHz;
    }

    /** Only sound of this channel is played. */
    public void SwitchChannels(int channel) {
        mChannel = channel;
    }

    public void SetMute(boolean mute) {
        mMute = mute;
    }

    public void InputAudioData(int channel, byte[] data, int length) {
        if (!mMute && channel == mChannel) {
            mPlayer.write(data, length);
        }
    }

    public class Player {
        private AudioTrack mTrack;

        public synchronized void play() {
            if (mTrack == null) {
                int size = AudioTrack.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                try {
                    mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 3200), AudioTrack.MODE_STREAM);
                } catch (IllegalArgumentException e) {
                    return; // a rate the device cannot play: stays silent
                }
            }
            if (mTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                mTrack.play();
            }
        }

        public synchronized void Stop() {
            if (mTrack != null) {
                if (mTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    mTrack.stop();
                }
                mTrack.release();
                mTrack = null;
            }
        }

        synchronized void write(byte[] data, int length) {
            if (mTrack != null && mTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                mTrack.write(data, 0, length);
            }
        }
    }
}
