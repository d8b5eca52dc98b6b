/*
 * Drives playback of recorded video on the device through mDvrNet and plays its audio through an
 * Android AudioTrack. play starts the stream once and opens audio. fastForward, slowPlay,
 * framePlay, seek and pause act only while isPlay is set, and stop ends the stream and releases
 * the track. The speed is an index into ITEM that stop and seek reset to normal. queryByMonth
 * turns the device's per-day channel bit masks into small codes; backup, unlock,
 * exportBlackBoxFile and cancelBackup pass straight through to mDvrNet.
 */
package com.prirotor.mdvr.direct.biz;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.dvr.avstream.AudioTrackInterface;
import com.dvr.net.CalendarData;
import com.dvr.net.MultiplaybackInterface;
import com.garritix.timeline.ExportDataType;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频回放的接口实现。
 */
public class PlaybackVideoImpl implements IPlaybackVideoBiz {

    private final static String TAG = "PlaybackVideoImpl";

    private final static boolean DEBUG = true;


    /**
     * Speed values sent to the device. Index 2 (value 1) is normal speed, and mCurrentItem moves
     * one step at a time within 0 to 5.
     */
    private static final int[] ITEM = { -4, -2, 1, 2, 4, 8 };

    public final static int sampleRateInHz_44 = 44100;
    public final static int sampleRateInHz_8 = 8000;

    /**
     * Set in play from sampleRateInHz and the mono 16-bit format; openVoice uses both, so play
     * must run first.
     */
    private int bufferSize;

    private static final int channelConfig = AudioFormat.CHANNEL_OUT_MONO;

    private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private int sampleRateInHz;

    /**
     * Index into ITEM. It starts at 2, so getPlaySpeed returns 1 before any speed change.
     */
    private int mCurrentItem = 2;

    private boolean isPause;

    private boolean isPlay;

    /**
     * Stays -1 until a channel is given; it appears only in log output.
     */
    private int mChannel = -1;

    public PlaybackVideoImpl(){
        if (DEBUG) Log.d(TAG, PlaybackVideoImpl.class.getSimpleName() + "()");

        if (DEBUG) Log.d(TAG, PlaybackVideoImpl.class.getSimpleName() + "(void)");
    }

    public PlaybackVideoImpl(int channel){
        if (DEBUG) Log.d(TAG, PlaybackVideoImpl.class.getSimpleName() + "(" + channel + ")");
        mChannel = channel;
        if (DEBUG) Log.d(TAG, PlaybackVideoImpl.class.getSimpleName() + "(void)");
    }

    @Override
    public void play(MultiplaybackInterface playInterface, AudioTrackInterface audioInterface,
                     int channel, int streamType, String startTime,
                     String endTime, int sampleRateInHz) {
        if (DEBUG) Log.d(TAG, "play(" + channel + ") isPlay=" + isPlay);
        mChannel = channel;
        // A second call while playing only updates mChannel, so stop must come before another
        // stream can start.
        if (!isPlay) {
            isPlay = true;
            isPause = false;
            mDvrNet.SetMultiplayInterface(playInterface);
            mDvrNet.SetAudioInterface(audioInterface);

            //视频回放
            mDvrNet.MultiPlay(channel, streamType, startTime, 0);

            // Both values must be set before openVoice, which builds the AudioTrack from them.
            this.sampleRateInHz = sampleRateInHz;
            bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

            openVoice();

            if (DEBUG) Log.d(TAG, "play(void)");
        }
    }


    private AudioTrack trackplayer;

    @Override
    public void stop() {
        if (DEBUG) Log.d(TAG, "stop(" + mChannel + "," + isPlay + ")");
        if (isPlay) {
            isPlay = false;
            // isPause is left true after stopping, so isPauseVideo reports true until the next
            // play.
            isPause = true;
            mCurrentItem = 2;
            mDvrNet.MultiPlayStop();

            // Release is skipped for a track that never reached the initialized state.
            if (trackplayer != null && trackplayer.getState() == AudioTrack.STATE_INITIALIZED)
                trackplayer.release();
        }
    }

    public void fastReverse() {

    }

    @Override
    public void fastForward() {
        if (isPlay) {
            // 切换到更快的播放速度
            if (mCurrentItem < ITEM.length - 1) {
                mCurrentItem = mCurrentItem + 1;
                mDvrNet.MuitiPlaySetSpeed(ITEM[mCurrentItem]);
            }
        }
    }

    @Override
    public void slowPlay() {
        if (isPlay) {
            // 切换到更慢的播放速度
            if (mCurrentItem > 0) {
                mCurrentItem = mCurrentItem - 1;
                mDvrNet.MuitiPlaySetSpeed(ITEM[mCurrentItem]);
            }
        }
    }

    @Override
    public void framePlay() {
        if (isPlay)
            mDvrNet.MultiPlayNextFrame();
    }

    @Override
    public int seek(String time) {
        if (DEBUG) Log.d(TAG, "seek(" + mChannel + ")");
        int value = -1;
        if (!isPlay)
            return value;

        // The tracked speed is reset to normal before the device call, even when the seek then
        // fails.
        mCurrentItem = 2;

        value = mDvrNet.MultiPlaySeek(time);
        return value;
    }

    @Override
    public void pause(boolean isPause) {
        if (DEBUG) Log.d(TAG, "pause(" + mChannel + ")");
        if (isPlay) {
            this.isPause = isPause;
            if (DEBUG) Log.d(TAG,"MultiPlayPause(" + isPause + ")");
            mDvrNet.MultiPlayPause(isPause);
        }
    }

    @Override
    public Map<Integer, int[]> queryByMonth(int year, int month, int channel, int streamType) {
        if (DEBUG) Log.d(TAG, "queryByMonth(" + year + "," + month
                + "," + channel + "," + streamType + ")");
        Map<Integer, int[]> map = new HashMap<Integer, int[]>();
        // A map is always returned, and it is empty when the device returns null.
        CalendarData cd[] = mDvrNet.SearchMonth(year, month, channel, streamType, 0x43, 0);

        if (cd != null) {
            for (int i = 0; i < cd.length; i++) {
                CalendarData calendarData = cd[i];

                if (DEBUG) Log.d(TAG, calendarData.nYear + "-"
                        + calendarData.nMonth + "-" + calendarData.nDay + "," +
                        "property:"+ calendarData.Property + "," +
                        "channelSate:" + calendarData.nChannelState);

                int[] channelState = null;
                int[] tempStates = calendarData.nChannelState;
                //nChannelState的一个数组元素对应于一个通道。
                int nDay = calendarData.nDay;
                if (tempStates != null) {

                    channelState = new int[tempStates.length];

                    //ch表示通道（channel）编号
                    for (int ch=0; ch<tempStates.length; ch++) {

                        //tempStates[ch] 的数值按位使用，相当于 bitmap 或 boolean[]
                        //比如 nStateChannel对应的数值是 12，那么12的二进制就是1100（低位在右边);
                        //所以从右边起用0x01与nStateChannel做与操作来判断每个bit的是0还是1。
                        int nStateChannel = tempStates[ch];
                        int videoStateCode = 0;
                        int j = 0;
                        // Only bits 0 to 6 count. Bit0 adds 1, bits 1, 2 and 4 add 2 each, bit6
                        // adds 4, and bits 3 and 5 add nothing, so codes range from 0 to 11. For
                        // example, 12 (binary 1100) gives 2 from bit2, and 0x45 gives 1+2+4=7.
                        while(j < 7) {
                            if (((nStateChannel >> j) & 0x01) == 0) {

                            } else if (j == 0) {
                                //bit0 计 1
                                videoStateCode += 1;
                            } else if (j == 1 || j == 2 || j == 4) {
                                //bit1、bit2、bit4 计 2
                                videoStateCode += 2;
                            } else if (j == 6){
                                //bit6 计 4
                                videoStateCode += 4;
                            } else {
                                videoStateCode += 0;
                            }
                            j++;
                        }
                        if (DEBUG) Log.d(TAG, "day=" + nDay + ",ch=" + ch +  "," + videoStateCode);
                        channelState[ch] = videoStateCode;
                    }
                }
                // Keyed by day of month. A repeated day overwrites the earlier entry, and a day
                // with no channel array maps to null.
                map.put(nDay, channelState);
            }
        }
        if (DEBUG) Log.d(TAG, "queryByMonth(void) " + map);
        return map;
    }

    @Override
    public void openVoice() {
        if (DEBUG) Log.d(TAG, "openVoice(" + mChannel + ")");
        // A new AudioTrack is built on each call, and playback starts only if it reached the
        // initialized state.
        trackplayer = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig,
                audioFormat, bufferSize, AudioTrack.MODE_STREAM);

        if (trackplayer != null && trackplayer.getState() == AudioTrack.STATE_INITIALIZED) {
            trackplayer.play();
        }
    }

    /***
     * 写入音频数据
     * @param buffer 音频数据区域
     * @param size 音频数据区域长度
     */
    public void writeVoiceData(byte[] buffer, int size) {
        // Data is dropped silently when no initialized track exists.
        if (trackplayer != null && trackplayer.getState() == AudioTrack.STATE_INITIALIZED)
            trackplayer.write(buffer, 0, size);
    }

    public void closeVoice() {
        if (DEBUG) Log.d(TAG, "closeVoice(" + mChannel + ")");
        if (trackplayer != null && trackplayer.getState() == AudioTrack.STATE_INITIALIZED)
            trackplayer.release();
    }

    @Override
    public int backup(int channelBit, int streamtype, String startTime,String endTime,
                      int[] taskId,ExportDataType isExportVideo) {

        // 互换码流类型 0 和 1
        if (streamtype == 0) {
            streamtype = 1;
        } else if (streamtype == 1) {
            streamtype = 0;
        }
        // taskId must have at least one element, since its first entry is logged.
        if (DEBUG) Log.d(TAG, "backup(" + channelBit + "," + streamtype + "," + startTime + "," + endTime + "," + taskId[0] + ")");

        // VIDEO_AVI and every other export type send different fixed argument pairs to
        // SetRecFileBackup.
        if(isExportVideo == ExportDataType.VIDEO_AVI){
            return mDvrNet.SetRecFileBackup(channelBit, streamtype, 2, 1, startTime,
                    endTime, 1, taskId);
        }else{
            return mDvrNet.SetRecFileBackup(channelBit, streamtype, 3, 0, startTime,
                    endTime, 1, taskId);
        }
    }

    @Override
    public int unlock(int channelBit, int streamtype, String startTime,String endTime) {
        if (DEBUG) Log.d(TAG, "unlock(" + channelBit + "," + streamtype + "," + startTime + "," + endTime + ")");
        return mDvrNet.SetLock(0, 0, channelBit, streamtype,startTime, endTime);
    }

    @Override
    public boolean isPlayVoice() {
        // True only while a track exists, is initialized and is in the playing state.
        return trackplayer != null && trackplayer.getState() == AudioTrack.STATE_INITIALIZED
                && trackplayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    @Override
    public boolean isPauseVideo() {
        return isPause;
    }

    @Override
    public int getPlaySpeed() {
        return ITEM[mCurrentItem];
    }

    @Override
    public int exportBlackBoxFile(int[] taskId, String mStartDate, String mEndDate) {

        if (DEBUG) Log.d(TAG, "exportBlackBoxFile(" + taskId[0] + ")");

        int ret = mDvrNet.SetDownload(30, mStartDate, mEndDate, 0x01, taskId);
        // Logged after the call, so this shows whatever SetDownload left in the first element.
        if (DEBUG) Log.d(TAG, "exportBlackBoxFile(void)  taskId = " +  taskId[0]);
        return ret;
    }

    public int cancelBackup(int taskId){
        // Passes the task id straight to StopTask and returns its result.
        return mDvrNet.StopTask(taskId);
    }
}
