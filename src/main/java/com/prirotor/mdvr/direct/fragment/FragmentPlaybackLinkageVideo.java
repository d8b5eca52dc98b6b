/*
 * Plays one recorder channel and keeps a seek bar, a time label and a time listener in step with
 * it. The activity drives it through play() and stop(), and taps reach the IPlaybackVideoBiz
 * through onClick and BaseBiz.executeSingle. The player sends each frame back through
 * MultiplayCallback and each audio block through InputAudioData. Positions are seconds of the day:
 * mCurrentSeconds follows the frames, mSeekSeconds holds a drag or seek target, and toProgress
 * maps both onto a 0..10000 bar. A pending seek is kept in seekTask, which the frame callback
 * waits on before it filters frames. View changes are posted to mHandler so that the worker and
 * the one-second Timer can make them.
 */
package com.prirotor.mdvr.direct.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.mdvr.direct.R;
import com.dvr.avstream.AudioTrackInterface;
import com.dvr.net.MultiplaybackInterface;
import com.garritix.seekbar.RXZSeekBar;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.VideoView;
import com.prirotor.mdvr.direct.PlaybackLinkageActivity;
import com.prirotor.mdvr.direct.biz.IPlaybackVideoBiz;
import com.prirotor.mdvr.direct.biz.PlaybackVideoImpl;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.util.PlaybackBitmapCache;
import com.prirotor.mdvr.direct.util.VideoTimeRangeManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * One channel's playback page in the linked playback screen (video above, black box chart below).
 * It plays like FragmentPlaybackPreview and also reports the second of every shown frame to its
 * OnTimeTrackListener, which moves the chart.
 */
public class FragmentPlaybackLinkageVideo extends Fragment implements View.OnClickListener,
        MultiplaybackInterface, AudioTrackInterface, VideoView.OnVideoFrameDoubleTapListener {

    private static final String TAG = "FragmentPlaybackLinkageVideo";
    /**
     * Because this is true, play() and stop() log every call with its arguments.
     */
    private static final boolean DEBUG = true;

    /** Told the time of day, in seconds, of each frame shown and of each seek target. */
    public interface OnTimeTrackListener {
        /**
         * Called from play(), seekDone() and MultiplayCallback, so it runs on whichever thread
         * calls those.
         */
        void onTrackListener(int second);
    }

    /**
     * mCurrentPlayState holds one of these two values; frame stepping sets PAUSE_STATE without a
     * real pause being sent.
     */
    private static final int PAUSE_STATE = 0;
    private static final int PLAY_STATE = 1;
    /** The seek bar runs 0..10000 over 0..mEndSeconds. */
    private static final int SEEKBAR_PROGRESS_MAX = 10000;
    /** Timer ticks (one a second) before the controls hide. */
    private static final int INTERVAL = 5;

    /**
     * Created by the first play() and kept for later calls; every queued action checks it for null
     * because stop, seek or sound can come before play.
     */
    private IPlaybackVideoBiz playbackVideoBiz;
    /**
     * Set in onAttach and cleared in onDetach, so every report to the activity is guarded by a
     * null check.
     */
    private PlaybackLinkageActivity mActivity;
    private OnTimeTrackListener mOnTimeTrackListener;
    private VideoView.OnVideoFrameDoubleTapListener mOnVideoFrameDoubleTapListener;

    /**
     * One timer per fragment; resetTimer and onDestroy cancel its tasks.
     */
    private final Timer mTimer = new Timer();
    private TimerTask mTimeTask;
    /**
     * Ticks since the last user action. clearCount sets it to 1 and the timer task adds 1 each
     * second, so the check count >= INTERVAL first passes on the fifth tick, about four seconds
     * after a reset.
     */
    private volatile long count = 1;
    /**
     * Changed only by showControls; resetTimer reads it to decide between showing and hiding.
     */
    private volatile boolean isControlVisible;

    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mDateTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mTimestampFormat = new SimpleDateFormat("HH:mm:ss");
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd");
    private Date mStartDate, mEndDate;
    /**
     * End of the range as seconds of the day; toProgress divides by it, and 0 means the dates did
     * not parse.
     */
    private int mEndSeconds;
    /**
     * mCurrentSeconds is the second of the last frame taken, mSeekSeconds the latest drag or seek
     * target.
     */
    private volatile int mCurrentSeconds, mSeekSeconds;
    private String mStartTime, mEndTime;
    /**
     * While this is true, MultiplayCallback ignores frames so that they do not move the bar under
     * a drag or the time dialog.
     */
    private volatile boolean isTouchSeekBar = false;
    /**
     * The seek queued by seekDone. The frame callback waits for it and then clears it.
     */
    private volatile FutureTask<Integer> seekTask;
    /** true when the seek target is later than the position the seek began at. */
    private volatile boolean direction = true;
    /**
     * Set by seekDone when the target is at or past mEndSeconds; while it is true, audio data is
     * not written.
     */
    private volatile boolean isPlaybackEnd = false;

    /**
     * Stays -1 until newInstance, the arguments or play() set it.
     */
    private int mChannel = -1, mStreamType = -1;
    private volatile int mCurrentPlayState = PLAY_STATE;
    /**
     * While this is true, every frame is dropped; stop() sets it before the device stop has run.
     */
    private volatile boolean mIsStop = false;
    private boolean mIsVoice = true;
    private boolean mIsPause = false;
    /** Set by a frame step from playing; play/pause clears it. */
    private boolean isFrame = false;

    /**
     * These views are null before onCreateView, which is why the posted UI code checks them.
     */
    private VideoView mVideoView;
    private LinearLayout mSeekBarLayout, mControlLayout;
    private RXZSeekBar mSeekBar;
    private TextView mPlayTimeTextView, mTotalTimeTextView, mPlayTextView, mSoundTextView;
    private RelativeLayout mPlayLayout, mSoundLayout;
    private Animation mSeekBarInAnimation, mSeekBarOutAnimation, mControlInAnimation, mControlOutAnimation;
    /**
     * Bound to the looper of the thread that creates the fragment; showPlayButton, showSoundButton
     * and setTimestampAndProgress post to it.
     */
    private final Handler mHandler = new Handler();

    public FragmentPlaybackLinkageVideo() {
    }

    public static FragmentPlaybackLinkageVideo newInstance(int currentChannel, int streamType, String startTime,
            String endTime) {
        FragmentPlaybackLinkageVideo f = new FragmentPlaybackLinkageVideo();
        // Set directly as well as in the arguments, so getmChannel answers before onCreate has
        // run.
        f.setmChannel(currentChannel);
        Bundle args = new Bundle();
        args.putInt(Constant.PARAM_CURRENT_CHANNEL, currentChannel);
        args.putInt(Constant.PARAM_STREAM_TYPE, streamType);
        args.putString(Constant.PARAM_START_TIME, startTime);
        args.putString(Constant.PARAM_END_TIME, endTime);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read first and the saved state then overrides them, including the
        // stop, pause and sound flags that the arguments never carry.
        if (getArguments() != null) {
            mChannel = getArguments().getInt(Constant.PARAM_CURRENT_CHANNEL, mChannel);
            mStreamType = getArguments().getInt(Constant.PARAM_STREAM_TYPE, mStreamType);
            mStartTime = getArguments().getString(Constant.PARAM_START_TIME);
            mEndTime = getArguments().getString(Constant.PARAM_END_TIME);
        }
        if (savedInstanceState != null) {
            mChannel = savedInstanceState.getInt(Constant.PARAM_CURRENT_CHANNEL);
            mStreamType = savedInstanceState.getInt(Constant.PARAM_STREAM_TYPE);
            mStartTime = savedInstanceState.getString(Constant.PARAM_START_TIME);
            mEndTime = savedInstanceState.getString(Constant.PARAM_END_TIME);
            mIsStop = savedInstanceState.getBoolean(Constant.PARAM_IS_STOP);
            mCurrentPlayState = savedInstanceState.getInt(Constant.PARAM_PLAY_STATE);
            mIsVoice = savedInstanceState.getBoolean(Constant.PARAM_VOICE_STATUS);
            mIsPause = savedInstanceState.getBoolean(Constant.PARAM_PAUSE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If parsing fails, the dates stay null and mEndSeconds stays 0: the labels are skipped
        // below and toProgress returns 0.
        try {
            mStartDate = mDateTimestampFormat.parse(mStartTime);
            mEndDate = mDateTimestampFormat.parse(mEndTime);
            mSeekSeconds = mCurrentSeconds = toSeconds(mStartDate);
            mEndSeconds = toSeconds(mEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        View v = inflater.inflate(R.layout.device_playback_video, container, false);
        mVideoView = (VideoView) v.findViewById(R.id.playback_video_back_videview);
        mVideoView.setOnClickListener(this);
        mVideoView.setGesture(true);
        mVideoView.setShowPlaySpeed(true);
        mVideoView.setmChannel(mChannel);
        mVideoView.setVideoFrameDoubleTapListener(this);
        mVideoView.setZoom(false);

        mSeekBarLayout = (LinearLayout) v.findViewById(R.id.playback_video_back_seekbar_layout);
        mSeekBar = (RXZSeekBar) v.findViewById(R.id.playback_video_seekbar);
        mSeekBar.setMax(SEEKBAR_PROGRESS_MAX);
        mSeekBar.setProgress(toProgress(mCurrentSeconds));
        mSeekBar.setOnSeekBarChangeListener(new RXZSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(RXZSeekBar seekBar) {
                // mCurrentSeconds is still the last frame from before the drag, because frames
                // were ignored while the finger was down, so it marks where the seek began.
                seekDone(mSeekSeconds, mCurrentSeconds);
            }

            @Override
            public void onStartTrackingTouch(RXZSeekBar seekBar) {
                // Frames are ignored while the finger is on the bar.
                isTouchSeekBar = true;
                clearCount();
            }

            @Override
            public void onProgressChanged(RXZSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is scaled in float, then truncated: 5000 of 10000 with mEndSeconds
                    // 36000 gives 18000.
                    mSeekSeconds = (int) (1.0f * progress * mEndSeconds / SEEKBAR_PROGRESS_MAX);
                    setTimestampAndProgress(mSeekSeconds, progress);
                    clearCount();
                }
            }
        });
        // The recorded ranges for this channel; seekDone later asks the bar for getMaxSeconds.
        mSeekBar.setTimeRange((List) VideoTimeRangeManager.newInstance().get().get(mChannel));

        v.findViewById(R.id.playback_video_back_imageview).setOnClickListener(this);
        mControlLayout = (LinearLayout) v.findViewById(R.id.playback_video_back_control_layout);
        v.findViewById(R.id.playback_video_play_time_layout).setOnClickListener(this);
        mPlayTimeTextView = (TextView) v.findViewById(R.id.playback_video_play_time_textview);
        mTotalTimeTextView = (TextView) v.findViewById(R.id.playback_video_total_time_textview);
        if (mStartDate != null) {
            mPlayTimeTextView.setText(Constant.getSecond2Timestamp(mCurrentSeconds, ":"));
            mTotalTimeTextView.setText(mTimestampFormat.format(mEndDate));
        }
        v.findViewById(R.id.playback_video_stop_relativelayout).setOnClickListener(this);
        v.findViewById(R.id.playback_video_fast_reverse_relativelayout).setOnClickListener(this);
        v.findViewById(R.id.playback_video_fast_forward_relativelayout).setOnClickListener(this);
        v.findViewById(R.id.playback_video_slow_play_relativelayout).setOnClickListener(this);
        v.findViewById(R.id.playback_video_frame_relativelayout).setOnClickListener(this);
        mPlayLayout = (RelativeLayout) v.findViewById(R.id.playback_video_play_relativelayout);
        mPlayLayout.setOnClickListener(this);
        mPlayTextView = (TextView) v.findViewById(R.id.playback_video_play_textview);
        mSoundLayout = (RelativeLayout) v.findViewById(R.id.playback_video_sound_relativelayout);
        mSoundLayout.setOnClickListener(this);
        mSoundTextView = (TextView) v.findViewById(R.id.playback_video_sound_textview);

        // Brings back a pause restored from saved state, both in the state field and in the view.
        mCurrentPlayState = mIsPause ? PAUSE_STATE : PLAY_STATE;
        if (mIsPause)
            mVideoView.setmCurrentState(VideoView.STATE_PAUSED);
        // The button shows pause only while the channel is neither stopped nor paused.
        showPlayButton(!mIsStop && !mIsPause);
        showSoundButton(mIsVoice);

        mSeekBarInAnimation = loadAnimation(R.anim.in_to_up, mSeekBarLayout, View.VISIBLE);
        mSeekBarOutAnimation = loadAnimation(R.anim.out_to_up, mSeekBarLayout, View.GONE);
        // The control bar's animations come from the timeline library's resources.
        mControlInAnimation = loadAnimation(com.garritix.timeline.R.anim.in_from_down, mControlLayout, View.VISIBLE);
        mControlOutAnimation = loadAnimation(com.garritix.timeline.R.anim.out_from_down, mControlLayout, View.GONE);
        // Shows the controls when the page opens, because isControlVisible starts false, and
        // starts the hide countdown.
        clearCount();
        resetTimer();
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a PlaybackLinkageActivity; any other activity makes this cast throw.
        mActivity = (PlaybackLinkageActivity) activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.playback_video_back_videview:
            // A tap on the video toggles the controls through resetTimer.
            clearCount();
            resetTimer();
            break;
        case R.id.playback_video_back_imageview:
            getActivity().onBackPressed();
            break;
        case R.id.playback_video_play_time_layout:
            clearCount();
            showTimeDialog();
            break;
        case R.id.playback_video_stop_relativelayout:
            clearCount();
            stop();
            // Also sets mStartTime to second 0 of the start date and reports it to the activity,
            // so a later play from stop begins there.
            setTimestampAndProgress(0, 0);
            if (mActivity != null)
                mActivity.setChannelStopStatus(mChannel, true);
            break;
        case R.id.playback_video_fast_reverse_relativelayout:
            fastReverse();
            break;
        case R.id.playback_video_play_relativelayout:
            isFrame = false;
            clearCount();
            if (mIsStop) {
                // A stopped channel restarts from the position last shown.
                play(mChannel, mStreamType, mStartTime, mEndTime, mIsVoice, false, false);
                if (mActivity != null)
                    mActivity.setChannelStopStatus(mChannel, false);
            } else if (mCurrentPlayState == PAUSE_STATE) {
                // Resumes a pause from the play button or from frame stepping.
                setPause(false);
            } else {
                // The frame is kept so a paused start elsewhere can show it.
                saveNowBitmap();
                setPause(true);
            }
            break;
        case R.id.playback_video_fast_forward_relativelayout:
            changeSpeed(true);
            break;
        case R.id.playback_video_slow_play_relativelayout:
            changeSpeed(false);
            break;
        case R.id.playback_video_frame_relativelayout:
            frame();
            break;
        case R.id.playback_video_sound_relativelayout:
            sound();
            break;
        default:
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page stops playback; the activity starts it again with play().
        stop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that onCreate reads back, including the play state flags.
        super.onSaveInstanceState(outState);
        outState.putInt(Constant.PARAM_CURRENT_CHANNEL, mChannel);
        outState.putInt(Constant.PARAM_STREAM_TYPE, mStreamType);
        outState.putString(Constant.PARAM_START_TIME, mStartTime);
        outState.putString(Constant.PARAM_END_TIME, mEndTime);
        outState.putBoolean(Constant.PARAM_IS_STOP, mIsStop);
        outState.putInt(Constant.PARAM_PLAY_STATE, mCurrentPlayState);
        outState.putBoolean(Constant.PARAM_VOICE_STATUS, mIsVoice);
        outState.putBoolean(Constant.PARAM_PAUSE, mIsPause);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (seekTask != null) {
            // Interrupts the seek if the worker is running it, and drops the reference that the
            // frame callback would wait on.
            seekTask.cancel(true);
            seekTask = null;
        }
        if (mTimeTask != null)
            mTimeTask.cancel();
        isFrame = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /** Starts (or, with isStop, only prepares) playback of the channel from startTime. */
    public void play(final int channel, final int streamType, final String startTime, final String endTime,
            final boolean isVoice, final boolean isPause, final boolean isStop) {
        if (DEBUG)
            Log.d(TAG, "play(" + channel + "," + streamType + "," + startTime + "," + endTime + "," + isVoice + ","
                    + isPause + "," + isStop + ")");
        // Kept so that onSaveInstanceState, a restart after stop and setTimestampAndProgress use
        // the latest values.
        mChannel = channel;
        mStreamType = streamType;
        mStartTime = startTime;
        mEndTime = endTime;
        mIsStop = isStop;
        mIsVoice = isVoice;
        mIsPause = isPause;
        mCurrentPlayState = isPause ? PAUSE_STATE : PLAY_STATE;
        // The biz is created once, for the channel of the first call, and reused by later calls.
        if (playbackVideoBiz == null)
            playbackVideoBiz = new PlaybackVideoImpl(channel);
        // On the worker, the play, pause, sound and speed steps run in that order. With isStop,
        // play is skipped and only pause and sound are applied to the existing biz.
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (!isStop)
                    playbackVideoBiz.play(FragmentPlaybackLinkageVideo.this, FragmentPlaybackLinkageVideo.this,
                            1 << channel, streamType, startTime, endTime, PlaybackVideoImpl.sampleRateInHz_8);
                playbackVideoBiz.pause(isPause);
                if (!isVoice)
                    playbackVideoBiz.closeVoice();
                postPlaySpeed();
            }
        });
        showPlayButton(!isStop && !isPause);
        showSoundButton(isVoice);
        try {
            mStartDate = mDateTimestampFormat.parse(startTime);
            mEndDate = mDateTimestampFormat.parse(endTime);
            // mEndSeconds is set before toProgress runs, because toProgress divides by it.
            mEndSeconds = toSeconds(mEndDate);
            mSeekSeconds = mCurrentSeconds = toSeconds(mStartDate);
            setTimestampAndProgress(mCurrentSeconds, toProgress(mCurrentSeconds));
            if (mOnTimeTrackListener != null)
                mOnTimeTrackListener.onTrackListener(mCurrentSeconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A paused channel shows the frame saved when it was paused.
        final VideoView.LittleBitmap littleBitmap = isStop ? null : PlaybackBitmapCache.readBitmap(channel);
        // Runs on mHandler 10 ms later and does nothing if the view has gone.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mVideoView == null)
                    return;
                if (isStop || isPause) {
                    mVideoView.setmCurrentState(VideoView.STATE_PAUSED);
                    if (littleBitmap != null && littleBitmap.getData() != null)
                        mVideoView.setBitmap(littleBitmap.getData(), littleBitmap.getWidth(),
                                littleBitmap.getHeight());
                } else {
                    mVideoView.setmCurrentState(VideoView.STATE_PLAYING);
                }
            }
        }, 10);
    }

    /**
     * Both the onPause and stop-button paths come here; the view is marked paused at once, while
     * the device stop and the view recycle run later on the worker.
     */
    public void stop() {
        if (DEBUG)
            Log.d(TAG, "stop(" + mChannel + ")");
        // Frames are dropped from now on; the device stop follows on the worker.
        mIsStop = true;
        showPlayButton(false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoView != null)
                    mVideoView.setmCurrentState(VideoView.STATE_PAUSED);
            }
        });
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (playbackVideoBiz != null) {
                    playbackVideoBiz.stop();
                    postPlaySpeed();
                    if (mVideoView != null)
                        mVideoView.recycle();
                }
            }
        });
    }

    /** The player has no reverse play. */
    public void fastReverse() {
        // Restarts the idle count so the controls stay up.
        clearCount();
        Toast.makeText(getActivity(), "Not supported", Toast.LENGTH_SHORT).show();
    }

    /** Steps the speed up (faster) or down (slower); a paused player resumes at the new speed. */
    public void changeSpeed(final boolean faster) {
        clearCount();
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (playbackVideoBiz == null)
                    return;
                // A paused player is resumed first, so the speed change takes effect at once.
                if (playbackVideoBiz.isPauseVideo())
                    playbackVideoBiz.pause(false);
                if (faster)
                    playbackVideoBiz.fastForward();
                else
                    playbackVideoBiz.slowPlay();
                postPlaySpeed();
            }
        });
        // Only a pause from the play button switches the icon back to playing; after a frame step,
        // the state stays PAUSE_STATE.
        if (mCurrentPlayState == PAUSE_STATE && !isFrame) {
            mCurrentPlayState = PLAY_STATE;
            showPlayButton(true);
        }
    }

    /**
     * Sends one frame step on the worker. Starting from playing, it marks the page paused and sets
     * isFrame; starting from paused, it changes no state.
     */
    public void frame() {
        clearCount();
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (playbackVideoBiz != null)
                    playbackVideoBiz.framePlay();
            }
        });
        if (mCurrentPlayState == PLAY_STATE) {
            mCurrentPlayState = PAUSE_STATE;
            isFrame = true;
            showPlayButton(false);
        }
    }

    /**
     * Flips the flag and the icon at once, sends the change to the device on the worker, and
     * reports it to the activity.
     */
    public void sound() {
        mIsVoice = !mIsVoice;
        showSoundButton(mIsVoice);
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (playbackVideoBiz == null)
                    return;
                if (mIsVoice)
                    playbackVideoBiz.openVoice();
                else
                    playbackVideoBiz.closeVoice();
            }
        });
        if (mActivity != null)
            mActivity.setChannelVoiceStatus(mChannel, mIsVoice);
    }

    /**
     * Used by the play button and, through performClick, by seekDone; it keeps the state, the
     * icon, the device and the activity in step.
     */
    private void setPause(final boolean pause) {
        mCurrentPlayState = pause ? PAUSE_STATE : PLAY_STATE;
        mIsPause = pause;
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (playbackVideoBiz != null)
                    playbackVideoBiz.pause(pause);
            }
        });
        showPlayButton(!pause);
        if (mActivity != null)
            mActivity.setChannelPauseStatus(mChannel, pause);
    }

    /** Shows the time dialog at the current position and seeks to the chosen time. */
    public void showTimeDialog() {
        // Frames are gated while the dialog is open; Cancel releases the gate, and OK releases it
        // through seekDone.
        isTouchSeekBar = true;
        final int currentSeconds = mCurrentSeconds;
        // The timeline's dialog (hour, minute, second), not this package's one of the same name.
        com.garritix.timeline.FragmentTimestampDialog dialog = com.garritix.timeline.FragmentTimestampDialog.newInstance(currentSeconds / 3600,
                (currentSeconds / 60) % 60, currentSeconds % 60);
        dialog.setOnOKListener(new com.garritix.timeline.FragmentTimestampDialog.onOkListener() {
            @Override
            public void okListener(int seconds) {
                seekDone(seconds, currentSeconds);
            }
        });
        dialog.setOnCancelListener(new com.garritix.timeline.FragmentTimestampDialog.onCancelListener() {
            @Override
            public void cancelListener() {
                isTouchSeekBar = false;
            }
        });
        dialog.show(getChildFragmentManager(), TAG);
    }

    /** Seeks to seconds (time of day); currentSeconds is the position the seek started from. */
    public void seekDone(int seconds, int currentSeconds) {
        // With no player there is nothing to seek, so only the frame gate is released.
        if (playbackVideoBiz == null) {
            isTouchSeekBar = false;
            return;
        }
        direction = seconds > currentSeconds;
        // Not past the last recording: a target at or after its end goes 5 seconds before it.
        int maxSeconds = mSeekBar.getMaxSeconds();
        // For example, with maxSeconds 3600 a target of 4000 becomes 3595; with maxSeconds under
        // 10 every target becomes 0.
        if (maxSeconds < 10)
            seconds = 0;
        else if (seconds >= maxSeconds)
            seconds = maxSeconds - 5;
        mSeekSeconds = seconds;
        final String date = mDateFormat.format(mStartDate) + Constant.getSecond2Timestamp(seconds, "");
        // Wrapped in a FutureTask so MultiplayCallback can wait on the result. Only a 0 result
        // refreshes the speed label and turns on frame filtering.
        seekTask = new FutureTask<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int result = playbackVideoBiz.seek(date);
                if (result == 0)
                    postPlaySpeed();
                return result;
            }
        });
        BaseBiz.executeSingle(seekTask);
        // The bar, the label and the listener move to the target at once, without waiting for the
        // first frame after the seek.
        setTimestampAndProgress(seconds, toProgress(seconds));
        if (mOnTimeTrackListener != null)
            mOnTimeTrackListener.onTrackListener(seconds);
        isTouchSeekBar = false;
        clearCount();
        // At the end the player is paused and the sound muted; before it a paused player resumes.
        isPlaybackEnd = seconds >= mEndSeconds;
        // The click goes through onClick. Reaching the end pauses a playing channel, a target
        // before the end resumes a paused one, and a stopped channel restarts.
        if (isPlaybackEnd != playbackVideoBiz.isPauseVideo())
            mPlayLayout.performClick();
    }

    /**
     * Called on every user action, so the controls stay up while the user keeps tapping.
     */
    public void clearCount() {
        count = 1;
    }

    /**
     * Shows the controls and hides them after INTERVAL quiet ticks, or hides them at once when
     * they are shown.
     */
    public void resetTimer() {
        if (mTimeTask != null) {
            // Only one hide task runs at a time.
            mTimeTask.cancel();
            mTimeTask = null;
        }
        if (isControlVisible) {
            showControls(false);
            return;
        }
        showControls(true);
        mTimeTask = new TimerTask() {
            @Override
            public void run() {
                // The task cancels itself and posts the hide, because the timer thread cannot
                // touch views.
                if (count >= INTERVAL) {
                    cancel();
                    mTimeTask = null;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showControls(false);
                        }
                    });
                }
                count++;
            }
        };
        // The first tick runs at once, then one tick each second.
        mTimer.schedule(mTimeTask, 0, 1000);
    }

    private void showControls(boolean show) {
        // Does nothing before the views exist or when they are already in the requested state, so
        // repeated calls do not restart animations.
        if (mSeekBarLayout == null || show == isControlVisible)
            return;
        isControlVisible = show;
        mSeekBarLayout.startAnimation(show ? mSeekBarInAnimation : mSeekBarOutAnimation);
        mControlLayout.startAnimation(show ? mControlInAnimation : mControlOutAnimation);
        if (mActivity != null)
            mActivity.onGesture(show ? 2 : 1);
    }

    /**
     * The view is made visible at the start, so an out animation can be seen, and takes its final
     * visibility when the animation ends.
     */
    private Animation loadAnimation(int id, final View view, final int visibilityAtEnd) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), id);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visibilityAtEnd);
            }
        });
        return animation;
    }

    @Override
    public void InputAudioData(int nChannel, byte[] mAudioBuffer, int nLen) {
        // Audio stops reaching the speaker once a seek has landed at the end.
        if (!isPlaybackEnd && playbackVideoBiz != null)
            playbackVideoBiz.writeVoiceData(mAudioBuffer, nLen);
    }

    @Override
    public void MultiplayCallback(int nUserData, int nChannel, int nFrameType, byte[] pRGB565, int nWidth,
            int nHeight, int nParams) {
        // nParams carries the frame's second of the day.
        if (mIsStop || isTouchSeekBar)
            return;
        // Read once into a local, because other threads replace or clear the field.
        FutureTask<Integer> task = seekTask;
        if (task != null) {
            try {
                // Waits for a queued seek; after it, frames from before the jump are dropped.
                if (task.get() == 0) {
                    seekTask = null;
                    // After a forward seek, a frame before the target is dropped; after a backward
                    // seek, a frame at or after the old position is dropped. From 3600, seeking
                    // back to 1800 drops 3601 and shows 1800. The field is cleared before the
                    // test, so only the first frame after the seek is tested.
                    if (direction ? nParams < mSeekSeconds : nParams >= mCurrentSeconds)
                        return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        // The position follows every frame, but frames at or past mEndSeconds are neither drawn
        // nor reported.
        mCurrentSeconds = nParams;
        if (nParams < mEndSeconds) {
            if (mVideoView != null)
                mVideoView.setBitmap(pRGB565, nWidth, nHeight);
            setTimestampAndProgress(nParams, toProgress(nParams));
            if (mOnTimeTrackListener != null)
                mOnTimeTrackListener.onTrackListener(nParams);
        }
    }

    /** Moves the bar and the time label; callable from any thread. */
    public void setTimestampAndProgress(final int seconds, final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSeekBar != null)
                    mSeekBar.setProgress(progress);
                if (mPlayTimeTextView != null)
                    mPlayTimeTextView.setText(Constant.getSecond2Timestamp(seconds, ":"));
            }
        });
        // Without a parsed start date, mStartTime keeps its old value.
        if (mStartDate == null)
            return;
        // A restart after stop begins here, and the activity keeps it for the channel.
        mStartTime = mDateFormat.format(mStartDate) + Constant.getSecond2Timestamp(seconds, "");
        if (mActivity != null)
            mActivity.setChannelStartTime(mChannel, mStartTime);
    }

    /** Keeps a copy of the frame on screen for this channel. */
    public void saveNowBitmap() {
        if (mVideoView == null)
            return;
        // The cache gets its own copy of the pixel bytes rather than the view's array; null data
        // stays null.
        VideoView.LittleBitmap bitmap = mVideoView.getLittleBitmap();
        byte[] data = bitmap.getData();
        PlaybackBitmapCache.wirteBitmap(mChannel, new VideoView.LittleBitmap(data == null ? null : data.clone(),
                bitmap.getWidth(), bitmap.getHeight()));
    }

    /**
     * Reads the speed on the calling thread, normally the worker right after a command, then posts
     * it to the view.
     */
    private void postPlaySpeed() {
        if (mVideoView == null || playbackVideoBiz == null)
            return;
        final int speed = playbackVideoBiz.getPlaySpeed();
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.setPlaySpeed(speed);
            }
        });
    }

    /**
     * Posted so the worker can call it; it does nothing until the views exist.
     */
    private void showPlayButton(final boolean playing) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayLayout == null)
                    return;
                mPlayLayout.setBackgroundResource(playing ? R.drawable.playback_video_pause_icon_selector
                        : R.drawable.playback_video_play_icon_selector);
                mPlayTextView.setText(playing ? R.string.pause : com.garritix.timeline.R.string.play);
            }
        });
    }

    private void showSoundButton(final boolean on) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSoundLayout == null)
                    return;
                mSoundLayout.setBackgroundResource(on ? R.drawable.playback_video_playsound_icon_selector
                        : R.drawable.playback_video_stopsound_icon_selector);
                mSoundTextView.setText(on ? R.string.preview_left_voice_on : R.string.preview_left_voice_off);
            }
        });
    }

    /**
     * Keeps only the time of day, read in the default time zone: 01:02:05 gives 3725.
     */
    private static int toSeconds(Date date) {
        return date.getHours() * 3600 + date.getMinutes() * 60 + date.getSeconds();
    }

    private int toProgress(int seconds) {
        // For example, 18000 seconds with mEndSeconds 36000 gives 5000; a zero end gives 0 instead
        // of dividing by zero.
        return mEndSeconds == 0 ? 0 : (int) (1.0f * seconds * SEEKBAR_PROGRESS_MAX / mEndSeconds);
    }

    public int getmChannel() {
        return mChannel;
    }

    public void setmChannel(int mChannel) {
        this.mChannel = mChannel;
    }

    /**
     * The activity sets this to move the chart.
     */
    public void setOnTimeTrackListener(OnTimeTrackListener listener) {
        mOnTimeTrackListener = listener;
    }

    public void setmOnVideoFrameDoubleTapListener(VideoView.OnVideoFrameDoubleTapListener listener) {
        mOnVideoFrameDoubleTapListener = listener;
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        // Forwards the double tap from mVideoView to the listener the host set.
        if (mOnVideoFrameDoubleTapListener != null)
            mOnVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(channel);
    }
}
