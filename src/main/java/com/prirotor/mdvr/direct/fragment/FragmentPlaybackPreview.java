/*
 * Shows playback of one recorded video channel inside PlaybackPreviewActivity. The start and end
 * timestamps are turned into seconds of the day, and a seek bar scaled to 0–10000 is driven from
 * them. Play, pause, stop, seek, speed, frame-step and sound commands go to an IPlaybackVideoBiz
 * through BaseBiz.executeSingle, and the results are posted back to the views. Decoded frames and
 * audio come back through MultiplayCallback and InputAudioData, which redraw the video and advance
 * the time label and seek bar unless playback is stopped or a drag or time dialog is open. A Timer
 * countdown hides the seek bar and control bar after a few idle seconds, and every user action
 * calls clearCount to restart it. Most commands do nothing until play has created
 * playbackVideoBiz.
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
import com.prirotor.mdvr.direct.PlaybackPreviewActivity;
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
 * 回放预览
 * 
 */
public class FragmentPlaybackPreview extends Fragment implements View.OnClickListener, MultiplaybackInterface,
                AudioTrackInterface, VideoView.OnVideoFrameDoubleTapListener {

        private static final String TAG = "FragmentPlaybackPreview";
        /**
         * Gates most of the Log.d calls in this class; a few Log.v calls are written regardless.
         */
        private static boolean DEBUG = true;

	/* 各种操作控件等待*/
        private IPlaybackVideoBiz playbackVideoBiz;
        /**
         * Host activity, set in onAttach and cleared in onDestroy; resetTimer and its countdown
         * task check it for null before calling onGesture.
         */
        private PlaybackPreviewActivity mPlaybackPreviewActivity;

	/* 定时任务控制 */
        private volatile boolean isControlVisible;
        /**
         * Both visibility flags are written together in every place that changes them, so they are
         * either both true (bars shown) or both false (bars hidden). They are volatile because the
         * Timer thread clears them while the UI thread reads them in resetTimer.
         */
        private volatile boolean isSeekBarVisible;
        /**
         * One Timer thread runs every countdown task; resetTimer cancels the previous task before
         * scheduling a new one, so at most one countdown is active.
         */
        private final Timer mTimer = new Timer();
        private TimerTask mTimeTask;
        /**
         * Idle tick counter for the countdown. clearCount sets it to 1, and each one-second tick
         * adds 1. The tick that sees count at 5 hides the bars, which is the fifth tick after a
         * reset, so the bars vanish roughly four to five seconds after the last user action.
         */
        private volatile long count = 1;
        private final int interval = 5; // 展示控制界面的时间,单位秒
        private final int period = 1000; // 时间增长率,单位毫秒
        /**
         * A zero delay makes the first tick run as soon as the task is scheduled.
         */
        private final int delay = 0;

	/* 时间格式化 */
        private Date mStartDate, mEndDate;
        /**
         * Seconds since midnight of the start and end timestamps; the date part is dropped, so
         * 01:02:03 becomes 3723. mEndSeconds is also the divisor that maps seconds onto seek bar
         * progress.
         */
        private int mStartSeconds, mEndSeconds;
        /**
         * Second of the day of the last frame accepted by MultiplayCallback, written on the frame
         * callback thread; seekDone compares a target against it to choose the seek direction.
         */
        private volatile int mCurrentSeconds;
        /**
         * Seek target in seconds of the day. The seek bar listener recomputes it from every
         * progress change, programmatic ones included, and seekDone sets it to the clamped target.
         */
        private volatile int mSeekSeconds;
        @SuppressLint("SimpleDateFormat")
        private final SimpleDateFormat mDateTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        @SuppressLint("SimpleDateFormat")
        private final SimpleDateFormat mTimestampFormat = new SimpleDateFormat("HH:mm:ss");
        /**
         * Date-only prefix; setTimestampAndProgress and seekDone append
         * Constant.getSecond2Timestamp(seconds, "") to it to rebuild a full timestamp in the same
         * layout as mDateTimestampFormat.
         */
        private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd");
        /**
         * mStartTime is rewritten by setTimestampAndProgress to follow the current position, so
         * pressing play after a stop restarts from the last shown position rather than the
         * original start.
         */
        private String mStartTime, mEndTime;
        /**
         * Also set while the time dialog is open; seekDone or the dialog's cancel clears it.
         */
        private volatile boolean isTouchSeekBar = false; // 当拖动时暂停显示gl画面和seekbar进度
        /**
         * Pending seek queued by seekDone. MultiplayCallback blocks on its result to decide
         * whether to filter the first frame after the jump; onDestroy cancels it.
         */
        private FutureTask<Integer> seekTask;

        /**
         * Outside listener that receives double taps forwarded from the video view; it may be
         * null.
         */
        private VideoView.OnVideoFrameDoubleTapListener mOnVideoFrameDoubleTapListener;

	/* 控件显示 */
        private VideoView mPlaybackVideobackVideview;
        private LinearLayout mPlaybackVideobackSeekbarLayout;
        private RXZSeekBar mSeekBar;
        private LinearLayout mPlaybackVideobackControlLayout;
        private TextView mPlaybackVideoPlayTimeTextView;
        private TextView mPlaybackVideoTotalTimeTextView;
        private RelativeLayout mPlaybackVideoStopLayout;
        private TextView mPlaybackVideoStopTextView;
        private RelativeLayout mPlaybackVideoSoundLayout;
        private TextView mPlaybackVideoSoundTextView;
        private RelativeLayout mPlaybackVideoPlayLayout;
        private TextView mPlaybackVideoPlayTextView;
        private TextView mPlaybackVideoFastForwardTextView;
        private TextView mPlaybackVideoFastReverseTextView;
        private TextView mPlaybackSlwoPlayTextView;
        private TextView mPlaybackFrameTextView;
        private RelativeLayout mPlaybackVideobackContainer;
        /**
         * Both stay -1 until newInstance, the arguments or saved state supply real values.
         */
        private int mChannel = -1, mStreamType = -1;
        private final int PAUSE_STATE = 0;
        private final int PLAY_STATE = 1;
        private volatile int mCurrentPlayState = PLAY_STATE; // 0:pause 1:play
        private volatile boolean mIsStop = false; // 是否停止
        /**
         * True when the seek target is later than the last played second. MultiplayCallback uses
         * it to drop a frame that still belongs to the old position.
         */
        private volatile boolean direction = true; // seek的方向
        /**
         * Set by seekDone when the target is at or beyond mEndSeconds; while true, InputAudioData
         * drops audio.
         */
        private volatile boolean isPlaybackEnd = false;
        /**
         * Progress equals seconds * 10000 / mEndSeconds, so 0 means midnight rather than the range
         * start. For example, an end of 7200 and a position of 3600 give 5000.
         */
        private final int SEEKBAR_PROGRESS__MAX = 10000;

        private boolean mIsVoice = true; // 声音是否开启
        private boolean mIsPause = false; // 是否暂停

        private Animation mSeekBarInAnimation; // seekbar进入动画
        private Animation mSeekBarOutAnimation; // seekbar退出动画
        private Animation mControlInAnimation; // 控制界面进入动画
        private Animation mControlOutAnimation; // 控制界面退出动画

        /**
         * Created with the looper of the thread that constructs the fragment; stop and play post
         * UI work and short delays through it.
         */
        private Handler mHandler = new Handler();
        private View mLoadingView;
        /**
         * True after a frame step taken while playing. While it is set, fastForward and slowPlay
         * keep the button showing play. Clicking play/pause and onDestroy clear it.
         */
        private boolean isFrame = false;

        /**
         * Kept empty because the framework re-creates fragments through a public no-argument
         * constructor; newInstance is the way to pass the starting state.
         */
        public FragmentPlaybackPreview() {

        }

        /**
         * Packs the starting state into the arguments Bundle that onCreate reads back. The channel
         * is also set directly so it is available before onCreate runs.
         */
        public static FragmentPlaybackPreview newInstance(int currentChannel, int streamType, String startTime, String endTime,
                        boolean voiceStatus, boolean pause, boolean isStop) {
                FragmentPlaybackPreview f = new FragmentPlaybackPreview();
                f.setmChannel(currentChannel);
                Bundle args = new Bundle();
                args.putInt("currentChannel", currentChannel);
                args.putInt("streamType", streamType);
                args.putString("startTime", startTime);
                args.putString("endTime", endTime);
                args.putBoolean("voiceStatus", voiceStatus);// 是否开启声音
                args.putBoolean("pause", pause); // 是否暂停播放
                args.putBoolean("isStop", isStop); // 是否停止播放
                f.setArguments(args);
                return f;
        }

        /**
         * Reads the arguments written by newInstance. Channel and stream type keep their current
         * values when a key is missing, and the booleans default to false.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
                if (DEBUG)
                        Log.d(TAG, "onCreate()");
                super.onCreate(savedInstanceState);
                if (getArguments() != null) {
                        mChannel = getArguments().getInt("currentChannel", mChannel);
                        mStreamType = getArguments().getInt("streamType", mStreamType);
                        mStartTime = getArguments().getString("startTime");
                        mEndTime = getArguments().getString("endTime");
                        mIsVoice = getArguments().getBoolean("voiceStatus");
                        mIsPause = getArguments().getBoolean("pause");
                        mIsStop = getArguments().getBoolean("isStop");
                }
                if (DEBUG)
                        Log.d(TAG, "onCreate(void)");
        }

        /**
         * Builds the view, wires every control to onClick, and applies the saved or argument state
         * to the buttons before starting the first show-and-hide countdown.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                if (DEBUG)
                        Log.d(TAG, "onCreateView()");

                // Saved state, when present, overrides the arguments. The restored playState is
                // overwritten further down from mIsPause.
                if (savedInstanceState != null) {
                        mChannel = savedInstanceState.getInt("currentChannel");
                        mStreamType = savedInstanceState.getInt("streamType");
                        mStartTime = savedInstanceState.getString("startTime");
                        mEndTime = savedInstanceState.getString("endTime");
                        mIsStop = savedInstanceState.getBoolean("isStop");
                        mCurrentPlayState = savedInstanceState.getInt("playState");
                        mIsVoice = savedInstanceState.getBoolean("voiceStatus");
                        mIsPause = savedInstanceState.getBoolean("pause");
                        mIsStop = savedInstanceState.getBoolean("isStop");
                }

                // A parse failure is only printed, and the date fields keep whatever value they
                // had before.
                try {
                        mStartDate = mDateTimestampFormat.parse(mStartTime);
                        mEndDate = mDateTimestampFormat.parse(mEndTime);

                        // Uses the local-time Date getters; 01:02:03 gives 3600 + 120 + 3 = 3723.
                        // The chained assignment starts the seek target and the current position
                        // at the range start.
                        mStartSeconds = mSeekSeconds = mCurrentSeconds = mStartDate.getHours() * 60 * 60 + mStartDate.getMinutes()
                                        * 60 + mStartDate.getSeconds();
                        mEndSeconds = mEndDate.getHours() * 60 * 60 + mEndDate.getMinutes() * 60 + mEndDate.getSeconds();

                        if (DEBUG)
                                Log.d(TAG, "startDate=" + mStartDate + ",endDate=" + mEndDate);
                } catch (ParseException e) {
                        e.printStackTrace();
                }

		/* 获取控件并添加监听 */
                View v = inflater.inflate(R.layout.device_playback_video, container, false);
                mPlaybackVideobackVideview = (VideoView) v.findViewById(R.id.playback_video_back_videview);
                mPlaybackVideobackVideview.setOnClickListener(this);
                mPlaybackVideobackVideview.setGesture(true);
                mPlaybackVideobackVideview.setShowPlaySpeed(true); //显示播放速度
                mPlaybackVideobackVideview.setmChannel(mChannel);
                mPlaybackVideobackVideview.setVideoFrameDoubleTapListener(this);
                mPlaybackVideobackVideview.setZoom(false);

                mPlaybackVideobackSeekbarLayout = (LinearLayout) v.findViewById(R.id.playback_video_back_seekbar_layout);
                mSeekBar = (RXZSeekBar) v.findViewById(R.id.playback_video_seekbar);
                // Initial thumb position. For example, a start of 3600 and an end of 7200 give 1.0
                // * 3600 * 10000 / 7200 = 5000.
                final int progress = (int) (1.0f * mStartSeconds * SEEKBAR_PROGRESS__MAX / mEndSeconds);
                mSeekBar.setMax(SEEKBAR_PROGRESS__MAX);
                mSeekBar.setProgress(progress);
                // A drag freezes frame updates, tracks the target while moving, and seeks once on
                // release.
                mSeekBar.setOnSeekBarChangeListener(new RXZSeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(RXZSeekBar seekBar) {
                                if (DEBUG)
                                        Log.d(TAG, "onStopTrackingTouch()");
                                // Compares the dragged target with the last played second, so
                                // seekDone can tell a forward jump from a backward one.
                                seekDone(mSeekSeconds, mCurrentSeconds);
                        }

                        @Override
                        public void onStartTrackingTouch(RXZSeekBar seekBar) {
                                if (DEBUG)
                                        Log.d(TAG, "onStartTrackingTouch()");
                                // Freezes MultiplayCallback so incoming frames do not move the
                                // thumb while the finger is on it.
                                isTouchSeekBar = true;
                                clearCount();
                        }

                        @Override
                        public void onProgressChanged(RXZSeekBar seekBar, int progress, boolean fromUser) {
                                if (DEBUG)
                                        Log.d(TAG, "onProgressChanged(" + progress + "," + fromUser + ")");
                                // Maps progress back to seconds; for example, progress 5000 with
                                // an end of 7200 gives 3600. It runs for programmatic updates too,
                                // so mSeekSeconds follows playback between drags.
                                mSeekSeconds = (int) (1.0f * progress * mEndSeconds / SEEKBAR_PROGRESS__MAX);
                                if (fromUser) { // 代表由用户拖动的
                                        // Only user drags update the time label and the reported
                                        // start time at once; playback updates arrive through
                                        // MultiplayCallback instead.
                                        setTimestampAndProgress(mSeekSeconds, progress);
                                        clearCount();
                                }
                                if (DEBUG) {
                                        Log.d(TAG, "onProgressChanged(void)");
                                }
                        }
                });

                // 从数据管理获得该通道可回放时间段
                mSeekBar.setTimeRange((List) VideoTimeRangeManager.newInstance().get().get(mChannel));

                v.findViewById(R.id.playback_video_back_imageview).setOnClickListener(this); // 返回
                mPlaybackVideobackControlLayout = (LinearLayout) v.findViewById(R.id.playback_video_back_control_layout); // 底部背景

                v.findViewById(R.id.playback_video_play_time_layout).setOnClickListener(this); // 时间段
                mPlaybackVideoPlayTimeTextView = (TextView) v.findViewById(R.id.playback_video_play_time_textview);
                // Both labels show time of day only, taken from the parsed start and end dates.
                mPlaybackVideoPlayTimeTextView.setText(mTimestampFormat.format(mStartDate));
                mPlaybackVideoTotalTimeTextView = (TextView) v.findViewById(R.id.playback_video_total_time_textview);
                mPlaybackVideoTotalTimeTextView.setText(mTimestampFormat.format(mEndDate));

                mPlaybackVideoStopLayout = (RelativeLayout) v.findViewById(R.id.playback_video_stop_relativelayout); // 停止view
                mPlaybackVideoStopLayout.setOnClickListener(this);
                mPlaybackVideoStopTextView = (TextView) v.findViewById(R.id.playback_video_stop_textview);

                v.findViewById(R.id.playback_video_fast_reverse_relativelayout).setOnClickListener(this);// 快退
                mPlaybackVideoFastReverseTextView = (TextView) v.findViewById(R.id.playback_video_fast_reverse_textview);

                mPlaybackVideoPlayLayout = (RelativeLayout) v.findViewById(R.id.playback_video_play_relativelayout); // 播放
                                                                                                                     // or
                                                                                                                     // 暂停
                mPlaybackVideoPlayLayout.setOnClickListener(this);
                mPlaybackVideoPlayTextView = (TextView) v.findViewById(R.id.playback_video_play_textview);

                v.findViewById(R.id.playback_video_fast_forward_relativelayout).setOnClickListener(this); // 快进
                mPlaybackVideoFastForwardTextView = (TextView) v.findViewById(R.id.playback_video_fast_forward_textview);

                v.findViewById(R.id.playback_video_slow_play_relativelayout).setOnClickListener(this); // 慢放
                mPlaybackSlwoPlayTextView = (TextView) v.findViewById(R.id.playback_video_slow_play_textview);

                v.findViewById(R.id.playback_video_frame_relativelayout).setOnClickListener(this); // 逐帧播放/继续播放
                mPlaybackFrameTextView = (TextView) v.findViewById(R.id.playback_video_frame_textview);

                mPlaybackVideoSoundLayout = (RelativeLayout) v.findViewById(R.id.playback_video_sound_relativelayout);// 声音
                                                                                                                      // or
                                                                                                                      // 静音
                mPlaybackVideoSoundLayout.setOnClickListener(this);
                mPlaybackVideoSoundTextView = (TextView) v.findViewById(R.id.playback_video_sound_textview);

                // When starting paused, the video view is put into its paused state as well as the
                // button.
                if (mIsPause) { // 如果pause为true 则为暂停
                        mCurrentPlayState = PAUSE_STATE;
                        mPlaybackVideobackVideview.setmCurrentState(VideoView.STATE_PAUSED);
                } else {
                        mCurrentPlayState = PLAY_STATE;
                }

                // The button shows play when the channel is stopped or paused and shows pause only
                // while it is playing. The stopped state is checked first.
                if (mIsStop) { // 显示停止状态
                        mPlaybackVideoPlayLayout.setBackgroundResource(R.drawable.playback_video_play_icon_selector);
                        mPlaybackVideoPlayTextView.setText(com.garritix.timeline.R.string.play);
                } else {
                        if (!mIsPause) {
                                mPlaybackVideoPlayLayout.setBackgroundResource(R.drawable.playback_video_pause_icon_selector);
                                mPlaybackVideoPlayTextView.setText(R.string.pause);
                        } else {
                                mPlaybackVideoPlayLayout.setBackgroundResource(R.drawable.playback_video_play_icon_selector);
                                mPlaybackVideoPlayTextView.setText(com.garritix.timeline.R.string.play);
                        }
                }

                // The sound button shows the voice state passed in, without any call to the
                // playback service here.
                if (!mIsVoice) {// 声音关闭状态
                        mPlaybackVideoSoundLayout.setBackgroundResource(R.drawable.playback_video_stopsound_icon_selector);
                        mPlaybackVideoSoundTextView.setText(R.string.preview_left_voice_off);
                } else {// 声音开启状态
                        mPlaybackVideoSoundLayout.setBackgroundResource(R.drawable.playback_video_playsound_icon_selector);
                        mPlaybackVideoSoundTextView.setText(R.string.preview_left_voice_on);
                }

                mLoadingView = v.findViewById(R.id.playback_preview_progressBar);
                // The order matters: resetTimer starts the animations built here. Both visibility
                // flags begin false, so this first call shows the bars and starts a countdown.
                initAnimation(); // 初始化动画
                clearCount(); //清空控制界面时间
                resetTimer();//重置定时器
                return v;
        }

        /**
         * The host must be a PlaybackPreviewActivity; any other activity makes this cast throw.
         */
        @Override
        public void onAttach(Activity activity) {
                if (DEBUG)
                        Log.d(TAG, "channel(" + mChannel + ") onAttach()");
                super.onAttach(activity);
                mPlaybackPreviewActivity = (PlaybackPreviewActivity) activity;
        }

        @Override
        public void onStart() {
                if (DEBUG)
                        Log.d(TAG, "channl(" + mChannel + ") onStart()");
                super.onStart();
        }

        @Override
        public void onResume() {
                if (DEBUG)
                        Log.d(TAG, "channl(" + mChannel + ") onResume()");
                super.onResume();
                if (DEBUG)
                        Log.d(TAG, "channl(" + mChannel + ") onResume(void)");
        }

        @Override
        public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                // A tap on the video restarts the idle count and toggles the bars: hidden bars are
                // shown with a new countdown, and shown bars are hidden at once.
                case R.id.playback_video_back_videview:
                        clearCount();
                        resetTimer();
                        break;
                case R.id.playback_video_back_imageview:
                        back();
                        break;

                case R.id.playback_video_play_time_layout:
                        clearCount();
                        showTimeDialog();
                        break;
                // Stops playback, moves the thumb and label to 0 and tells the activity the
                // channel is stopped. Because setTimestampAndProgress also rewrites mStartTime
                // from second 0, the next play starts from there.
                case R.id.playback_video_stop_relativelayout:
                        clearCount();
                        stop();
                        setTimestampAndProgress(0, 0);
                        if (getActivity() != null) {
                                PlaybackPreviewActivity mActivity = (PlaybackPreviewActivity) getActivity();
                                mActivity.setChannelStopStatus(mChannel, true);
                        }
                        break;
                case R.id.playback_video_fast_reverse_relativelayout:
                        fastReverse();
                        if (DEBUG)
                                Log.d(TAG, "fase reverse...");
                        break;
                // Three cases. When stopped, playback restarts from mStartTime with the current
                // voice setting. When paused, it resumes. When playing, it pauses after caching
                // the current frame. Each case reports the new state to the activity.
                case R.id.playback_video_play_relativelayout:
                        isFrame = false; //点击暂停/播放关闭逐帧操作
                        if (mIsStop) {
                                clearCount();
                                play(mChannel, mStreamType, mStartTime, mEndTime, mIsVoice, false, false);
                                if (getActivity() != null) {
                                        PlaybackPreviewActivity mActivity = (PlaybackPreviewActivity) getActivity();
                                        mActivity.setChannelStopStatus(mChannel, false);
                                }
                        } else if (mCurrentPlayState == PAUSE_STATE) {
                                if (DEBUG)
                                        Log.d(TAG, "play...");
                                mCurrentPlayState = PLAY_STATE;
                                clearCount();
                                // The service call runs on the background executor, while the
                                // button change is posted right away without waiting for it.
                                BaseBiz.executeSingle(new Runnable() {

                                        @Override
                                        public void run() {
                                                if (playbackVideoBiz != null) {
                                                        playbackVideoBiz.pause(false);
                                                }
                                        }
                                });

                                mPlaybackVideoPlayLayout.post(new Runnable() {

                                        @Override
                                        public void run() {
                                                mPlaybackVideoPlayLayout.setBackgroundResource(R.drawable.playback_video_pause_icon_selector);
                                                mPlaybackVideoPlayTextView.setText(R.string.pause);
                                        }
                                });

                                if (getActivity() != null) {
                                        PlaybackPreviewActivity mActivity = (PlaybackPreviewActivity) getActivity();
                                        mActivity.setChannelPauseStatus(mChannel, false);
                                }
                        } else if (mCurrentPlayState == PLAY_STATE) {
                                if (DEBUG)
                                        Log.d(TAG, "pause...");
                                mCurrentPlayState = PAUSE_STATE;
                                // Caches the visible frame before pausing, so a later play with
                                // isPause true can redraw it from PlaybackBitmapCache.
                                saveNowBitmap();
                                clearCount();
                                // Here the button change is posted only after the background pause
                                // call has returned.
                                BaseBiz.executeSingle(new Runnable() {
                                        @Override
                                        public void run() {
                                                if (playbackVideoBiz != null) {
                                                        playbackVideoBiz.pause(true);
                                                }

                                                if (mPlaybackVideoPlayLayout != null && mPlaybackVideoPlayTextView != null) {
                                                        mPlaybackVideoPlayLayout.post(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                        mPlaybackVideoPlayLayout.setBackgroundResource(R.drawable.playback_video_play_icon_selector);
                                                                        mPlaybackVideoPlayTextView.setText(com.garritix.timeline.R.string.play);
                                                                }
                                                        });
                                                }
                                        }
                                });

                                if (getActivity() != null) {
                                        PlaybackPreviewActivity mActivity = (PlaybackPreviewActivity) getActivity();
                                        mActivity.setChannelPauseStatus(mChannel, true);
                                }
                        }
                        break;
                case R.id.playback_video_fast_forward_relativelayout:
                        fastForward();
                        if (DEBUG)
                                Log.d(TAG, "fast forward...");
                        break;
                case R.id.playback_video_slow_play_relativelayout:
                        slowPlay();
                        if (DEBUG)
                                Log.d(TAG, "slow play...");
                        break;
                case R.id.playback_video_frame_relativelayout:
                        frame();
                        Log.v(TAG, "frame play...");
                        break;
                case R.id.playback_video_sound_relativelayout:
                        sound();
                        Log.v(TAG, "sound play...");
                        break;
                default:
                        break;
                }
        }

        // 返回按钮事件
        public void back() {
                getActivity().onBackPressed();
        }

        /**
         * Leaving the foreground always stops playback, so coming back needs a new play call.
         */
        @Override
        public void onPause() {
                if (DEBUG)
                        Log.d(TAG, "channl(" + mChannel + ") onPause()");
                super.onPause();

                stop();

                if (DEBUG)
                        Log.d(TAG, "onPause(void)");
        }

        @Override
        public void onStop() {
                if (DEBUG)
                        Log.d(TAG, "channl(" + mChannel + ") onStop()");
                super.onStop();
        }

        /**
         * Stores the same keys that onCreateView reads back, plus the play state; the null check
         * is only defensive.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
                if (DEBUG)
                        Log.d(TAG, "onSaveInstanceState()");
                super.onSaveInstanceState(outState);
                if (outState == null)
                        outState = new Bundle();

                outState.putInt("currentChannel", mChannel);
                outState.putInt("streamType", mStreamType);
                outState.putString("startTime", mStartTime);
                outState.putString("endTime", mEndTime);
                outState.putBoolean("isStop", mIsStop);
                outState.putInt("playState", mCurrentPlayState);
                outState.putBoolean("voiceStatus", mIsVoice);
                outState.putBoolean("pause", mIsPause);
                if (DEBUG)
                        Log.d(TAG, "onSaveInstanceState(void)");
        }

        @Override
        public void onDestroyView() {
                if (DEBUG)
                        Log.d(TAG, "channl(" + mChannel + ") onDestroyView()");
                super.onDestroyView();
        }

        /**
         * Cancels a queued or running seek with interrupt and drops the activity reference, so a
         * countdown still running skips onGesture afterwards.
         */
        @Override
        public void onDestroy() {
                if (DEBUG)
                        Log.d(TAG, "channl(" + mChannel + ") onDestroy()");
                super.onDestroy();
                if (seekTask != null) { // 资源处理
                     seekTask.cancel(true);
                     seekTask = null;
                }
                isFrame = false;
                mPlaybackPreviewActivity = null;
                if (DEBUG) {
                     Log.d(TAG, "onDestroy(void)");
                }
        }

        @Override
        public void onDetach() {
                if (DEBUG) {
                     Log.d(TAG, "channl(" + mChannel + ") onDetach()");
                }
                super.onDetach();
        }

        /** 弹出时间对话框并获取所选的时间戳 **/
	public void showTimeDialog() {
		// Freezes frame updates while the dialog is open; seekDone (OK) or Cancel clears the flag.
		isTouchSeekBar = true;
		// The position is captured once and used to fill the dialog and to pick the seek direction
		// when OK is pressed.
		final int currentSeconds = mCurrentSeconds;
		// Splits seconds of the day into clock fields; for example, 3723 gives hour 1, minute 2,
		// second 3.
		int second = currentSeconds % 60;
		int minute = (currentSeconds / 60) % 60;
		int hour = currentSeconds / 60 / 60;
		com.garritix.timeline.FragmentTimestampDialog timestampDialog = com.garritix.timeline.FragmentTimestampDialog
				.newInstance(hour, minute, second);
		timestampDialog
				.setOnOKListener(new com.garritix.timeline.FragmentTimestampDialog.onOkListener() {

					@Override
					public void okListener(int seconds) {
						// seekDone clears isTouchSeekBar and starts the seek to the chosen second.
						seekDone(seconds, currentSeconds);
					}
				});
		timestampDialog
				.setOnCancelListener(new com.garritix.timeline.FragmentTimestampDialog.onCancelListener() {

					@Override
					public void cancelListener() {
						isTouchSeekBar = false;
					}
				});
		// Shown through the child fragment manager, so the dialog is tied to this fragment's
		// lifecycle.
		timestampDialog.show(getChildFragmentManager(), TAG);
	}

        /** 拖动或选择时间结束后跳转到指定时间 **/
	public void seekDone(int seconds, int currentSeconds) {
		// Does nothing until play has created playbackVideoBiz; an equal target counts as a
		// backward seek.
		if (playbackVideoBiz != null) {
			if (seconds > currentSeconds) {
				direction = true;
			} else {
				direction = false;
			}
			// Clamps the target against the seek bar's own maximum. A maximum under 10 forces 0,
			// and a target at or beyond the maximum moves to five seconds before it; for example,
			// a maximum of 86400 turns 86400 into 86395.
			int maxSeconds = mSeekBar.getMaxSeconds();
			if (maxSeconds < 10)
				seconds = 0;
			else if (seconds >= maxSeconds)
				seconds = maxSeconds - 5;
			mSeekSeconds = seconds;
			// Keeps the date of the original start and replaces only the time of day.
			final String date = mDateFormat.format(mStartDate) + Constant.getSecond2Timestamp(seconds, "");
			Log.v(TAG, "seek to " + date);
			// The seek runs on the background executor. A result of 0 counts as success and
			// refreshes the speed shown on the video view; any other value is returned unchanged.
			seekTask = new FutureTask<Integer>(new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					int result = -1;
					if (playbackVideoBiz != null) {
						result = playbackVideoBiz.seek(date);
						if (result == 0) {
							final int speed = playbackVideoBiz.getPlaySpeed();
							if (mPlaybackVideobackVideview != null) {
								mPlaybackVideobackVideview.post(new Runnable() {

									@Override
									public void run() {
										mPlaybackVideobackVideview.setPlaySpeed(speed);
									}
								});
							}
						}
					}
					return result;
				}
			});
			BaseBiz.executeSingle(seekTask);
			// Clearing the flag right after queuing lets the next frame callback run, and that
			// callback then blocks on the seek result.
			isTouchSeekBar = false;
			clearCount();
			// Simulated clicks go through onClick, so a target at or past the end pauses playback
			// and any earlier target resumes a paused one. The pause check runs on this thread,
			// possibly before the queued seek has started.
			if (seconds >= mEndSeconds) {
				if (!playbackVideoBiz.isPauseVideo()) {
					mPlaybackVideoPlayLayout.performClick();
				}
				isPlaybackEnd = true;
			} else {
				if (playbackVideoBiz.isPauseVideo()) {
					mPlaybackVideoPlayLayout.performClick();
				}
				isPlaybackEnd = false;
			}
		}
	}

        /** 初始化动画 **/
    public void initAnimation() {
         // Each end listener sets the final visibility, because a view animation only moves the
         // drawing and does not change the view's visibility itself.
         mSeekBarInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_to_up);
         mSeekBarInAnimation.setAnimationListener(new Animation.AnimationListener() {

                 @Override
                 public void onAnimationStart(Animation arg0) {

                 }

                 @Override
                 public void onAnimationRepeat(Animation arg0) {

                 }

                 @Override
                 public void onAnimationEnd(Animation arg0) {
                      mPlaybackVideobackSeekbarLayout.setVisibility(View.VISIBLE);
                 }
        });
        mSeekBarOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_up);
        mSeekBarOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                     mPlaybackVideobackSeekbarLayout.setVisibility(View.GONE);
                }
        });

        mControlInAnimation = AnimationUtils.loadAnimation(getActivity(), com.garritix.timeline.R.anim.in_from_down);
        mControlInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                        mPlaybackVideobackControlLayout.setVisibility(View.VISIBLE);
                }
        });
        mControlOutAnimation = AnimationUtils.loadAnimation(getActivity(), com.garritix.timeline.R.anim.out_from_down);
        mControlOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                        mPlaybackVideobackControlLayout.setVisibility(View.GONE);
                }
        });
    }

        /**
         * 初始化count，使定时器重新开始计时
         * 
         */
        public void clearCount() {
                // Postpones hiding without showing anything; for example, a call made halfway
                // through the countdown gives the bars about four more seconds.
                count = 1;
        }

        /** 重置定时器 **/
        public void resetTimer() {
                if (DEBUG)
                        Log.d(TAG, "resetTimer() isSeekBarVisible=" + isSeekBarVisible + ",isControlVisible=" + isControlVisible);
                // Hidden bars are shown here, with a new countdown. When both bars are already
                // shown, the else branch hides them at once.
                if (!isSeekBarVisible && !isControlVisible) {
                        isControlVisible = true;
                        isSeekBarVisible = true;
                        // Stops any hide animation still running before the show animations start.
                        mSeekBarOutAnimation.cancel();
                        mControlOutAnimation.cancel();
                        mPlaybackVideobackSeekbarLayout.startAnimation(mSeekBarInAnimation);
                        mPlaybackVideobackControlLayout.startAnimation(mControlInAnimation);
                        // The activity is told 2 when the bars appear and 1 when they hide.
                        if (mPlaybackPreviewActivity != null)
                                mPlaybackPreviewActivity.onGesture(2);
                        // Replacing the task keeps a single countdown running on the shared Timer.
                        if (mTimeTask != null)
                                mTimeTask.cancel();
                        mTimeTask = new TimerTask() {

                                @Override
                                public void run() {
                                        // Runs on the Timer thread, so the animations are posted
                                        // to the views rather than started directly.
                                        if (count >= interval) {
                                                isControlVisible = isSeekBarVisible = false;

                                                mPlaybackVideobackSeekbarLayout.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                                mPlaybackVideobackSeekbarLayout.startAnimation(mSeekBarOutAnimation);
                                                        }
                                                });

                                                mPlaybackVideobackControlLayout.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                                mPlaybackVideobackControlLayout.startAnimation(mControlOutAnimation);
                                                        }
                                                });

                                                if (mPlaybackPreviewActivity != null)
                                                        mPlaybackPreviewActivity.onGesture(1);
                                                // The task cancels itself after hiding the bars; a
                                                // later resetTimer schedules a new one.
                                                this.cancel();
                                                mTimeTask = null;
                                        }
                                        count++;
                                }
                        };

                        // Ticks once a second starting at once; with interval 5 the hide happens
                        // on the fifth tick after the last clearCount.
                        mTimer.schedule(mTimeTask, delay, period);

                } else if (isControlVisible && isSeekBarVisible) {
                        // Hides at once and drops the countdown, since nothing is left to time
                        // out.
                        isControlVisible = isSeekBarVisible = false;
                        if (mTimeTask != null) {
                                mTimeTask.cancel();
                                mTimeTask = null;
                        }
                        mSeekBarInAnimation.cancel();
                        mControlInAnimation.cancel();
                        mPlaybackVideobackSeekbarLayout.post(new Runnable() {

                                @Override
                                public void run() {
                                        mPlaybackVideobackSeekbarLayout.startAnimation(mSeekBarOutAnimation);
                                }
                        });

                        mPlaybackVideobackControlLayout.post(new Runnable() {

                                @Override
                                public void run() {
                                        mPlaybackVideobackControlLayout.startAnimation(mControlOutAnimation);
                                }
                        });
                        if (mPlaybackPreviewActivity != null)
                                mPlaybackPreviewActivity.onGesture(1);
                }
        }

        @Override
        public void InputAudioData(int nChannel, byte[] mAudioBuffer, int nLen) {
                // Audio is dropped before play has created the service and after a seek to or past
                // the end.
                if (!isPlaybackEnd && playbackVideoBiz != null) {
                        playbackVideoBiz.writeVoiceData(mAudioBuffer, nLen); // 媒体流传入
                }
        }

	@Override
	public void MultiplayCallback(int nUserData, int nChannel, final int nFrameType, byte[] pRGB565, final int nWidth,
			final int nHeight, int nParams) {
		// Frames are ignored while stopped and while a drag or the time dialog is open.
		if (!mIsStop && !isTouchSeekBar) {
			boolean isExeTask = false;
			// get() blocks this callback until the queued seek finishes. On success the task is
			// cleared; on any other result it stays, and later get() calls return at once because
			// the task is already done.
			if (seekTask != null) {
				try {
					if (seekTask.get() == 0) {
						isExeTask = true;
						seekTask = null;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
			// Because seekTask is cleared as soon as success is seen, this filter only applies to
			// the frame that observed the finished seek.
			if (isExeTask) {
				// Forward: a frame still before the target is dropped, so after a jump from 100 to
				// 500 a frame at 120 is skipped. Backward: a frame at or after the old position is
				// dropped.
				if (direction) { // 正向拖动
					if (nParams < mSeekSeconds)
						return;
				} else { // 反向拖动
					if (nParams >= mCurrentSeconds)
						return;
				}
			}

			// nParams is read as the frame's second of the day, and it becomes the new current
			// position even when the frame is not drawn.
			mCurrentSeconds = nParams; // seek结束后设置新的进度
			// Frames at or after the end second update the position but are not drawn, and they
			// move neither the thumb nor the label.
			if (nParams < mEndSeconds) {
				if (mPlaybackVideobackVideview != null) {
					mPlaybackVideobackVideview.setBitmap(pRGB565, nWidth, nHeight);
				}
				// For example, frame second 3600 with an end of 7200 puts the thumb at 5000.
				int progress = (int) (1.0f * nParams * SEEKBAR_PROGRESS__MAX / mEndSeconds);
				setTimestampAndProgress(nParams, progress);
			}
		}
	}

	/** 开始回放 */
	public void play(final int channel, final int streamType, final String startTime, final String endTime,
			final boolean isVoice, final boolean isPause, final boolean isStop) {
		if (DEBUG) {
			Log.d(TAG, "play(" + channel + "," + streamType + "," + startTime + "," + endTime + "," + isVoice + ","
					+ isPause + ")");
			Log.d(TAG, "play() mChannel=" + mChannel);
		}
		// The state flags are updated first so that frame and click handlers see the new mode
		// straight away.
		mIsStop = isStop;
		mIsVoice = isVoice;
		mIsPause = isPause;
		if (isPause) {
			mCurrentPlayState = PAUSE_STATE;
		} else {
			mCurrentPlayState = PLAY_STATE;
		}
		// The service is created lazily and then reused; the other commands null-check it.
		if (playbackVideoBiz == null) {
			playbackVideoBiz = new PlaybackVideoImpl();
		}
		// Unless stopping, playback starts with this fragment as both frame and audio callback.
		// The channel is passed as the bit mask 2^channel, so channel 3 becomes 8. The pause state
		// is then applied, and the voice is closed if it is off.
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (!mIsStop) {
					playbackVideoBiz.play(FragmentPlaybackPreview.this, FragmentPlaybackPreview.this,
							(int) (Math.pow(2, channel)), streamType, startTime, endTime, PlaybackVideoImpl.sampleRateInHz_8);
				}
				playbackVideoBiz.pause(isPause);
				if (!isVoice) {
					playbackVideoBiz.closeVoice();
				}
			}
		});

		// The speed is read on the calling thread, possibly before the queued play has run.
		final int speed = playbackVideoBiz.getPlaySpeed();
		if (mPlaybackVideobackVideview != null) {
			mPlaybackVideobackVideview.post(new Runnable() {

				@Override
				public void run() {
					mPlaybackVideobackVideview.setPlaySpeed(speed);
				}
			});
		}

		// Same button rule as in onCreateView: play when stopped or paused, pause only while
		// playing.
		if (isStop) { // 停止
			if (mPlaybackVideoPlayLayout != null && mPlaybackVideoPlayTextView != null) {
				mPlaybackVideoPlayLayout.post(new Runnable() {
					@Override
					public void run() {
						mPlaybackVideoPlayLayout.setBackgroundResource(R.drawable.playback_video_play_icon_selector);
						mPlaybackVideoPlayTextView.setText(com.garritix.timeline.R.string.play);
					}
				});
			}
		} else if (!isPause) {// 不暂停
			if (mPlaybackVideoPlayLayout != null && mPlaybackVideoPlayTextView != null) {
				mPlaybackVideoPlayLayout.post(new Runnable() {
					@Override
					public void run() {
						mPlaybackVideoPlayLayout.setBackgroundResource(R.drawable.playback_video_pause_icon_selector);
						mPlaybackVideoPlayTextView.setText(R.string.pause);
					}
				});
			}
		} else {// 暂停
			if (mPlaybackVideoPlayLayout != null && mPlaybackVideoPlayTextView != null) {
				mPlaybackVideoPlayLayout.post(new Runnable() {
					@Override
					public void run() {
						mPlaybackVideoPlayLayout.setBackgroundResource(R.drawable.playback_video_play_icon_selector);
						mPlaybackVideoPlayTextView.setText(com.garritix.timeline.R.string.play);
					}
				});
			}
		}

		// Only the start is parsed again; mEndSeconds keeps its value from onCreateView, and
		// endTime is only passed on to the service.
		try {
			mStartDate = mDateTimestampFormat.parse(startTime);
			mStartSeconds = mStartDate.getHours() * 60 * 60 + mStartDate.getMinutes() * 60 + mStartDate.getSeconds();
			final int progress = (int) (1.0f * mStartSeconds * SEEKBAR_PROGRESS__MAX / mEndSeconds);
			setTimestampAndProgress(mStartSeconds, progress);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// When voice is off, closeVoice is also called here on the calling thread, in addition to
		// the call inside the queued task.
		if (!isVoice) { // 设置关闭声音按钮状态
			if (mPlaybackVideoSoundLayout != null && mPlaybackVideoSoundTextView != null) {
				mPlaybackVideoSoundLayout.post(new Runnable() {
					@Override
					public void run() {
						mPlaybackVideoSoundLayout.setBackgroundResource(R.drawable.playback_video_stopsound_icon_selector);
						mPlaybackVideoSoundTextView.setText(R.string.preview_left_voice_off);
					}
				});
			}
			playbackVideoBiz.closeVoice();
		} else {
			if (mPlaybackVideoSoundLayout != null && mPlaybackVideoSoundTextView != null) {
				mPlaybackVideoSoundLayout.post(new Runnable() {
					@Override
					public void run() {
						mPlaybackVideoSoundLayout.setBackgroundResource(R.drawable.playback_video_playsound_icon_selector);
						mPlaybackVideoSoundTextView.setText(R.string.preview_left_voice_on);
					}
				});
			}
		}

		// 加载缓存图片
		if (isStop) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mPlaybackVideobackVideview != null) {
						mPlaybackVideobackVideview.setmCurrentState(VideoView.STATE_PAUSED);
					}
				}
			}, 10);
		} else {
			// When resuming paused, the frame cached by saveNowBitmap is redrawn; a null cache
			// entry leaves the view without a frame. Each branch is posted with a 10 ms delay.
			final VideoView.LittleBitmap littleBitmap = PlaybackBitmapCache.readBitmap(mChannel);
			if (mIsPause) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mPlaybackVideobackVideview != null) {
							mPlaybackVideobackVideview.setmCurrentState(VideoView.STATE_PAUSED);
							if (littleBitmap != null) {
								mPlaybackVideobackVideview.setBitmap(littleBitmap.getData(), littleBitmap.getWidth(),
										littleBitmap.getHeight());
							}
						}
					}
				}, 10);

			} else {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mPlaybackVideobackVideview != null) {
							mPlaybackVideobackVideview.setmCurrentState(VideoView.STATE_PLAYING);
						}
					}
				}, 10);
			}
		}

		if (DEBUG)
			Log.d(TAG, "play(void)");
	}

	/** 快退 */
	public void fastReverse() {
		// Only restarts the idle count and shows a short toast; no reverse command reaches the
		// service.
		clearCount();
		Toast.makeText(getActivity(), "不支持", Toast.LENGTH_SHORT).show();
	}

	/** 快进 */
	public void fastForward() {
		clearCount();
		// A paused stream is resumed first, and the new speed is then read and posted to the video
		// view.
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (playbackVideoBiz != null) {
					if (playbackVideoBiz.isPauseVideo()) {
						playbackVideoBiz.pause(false);
					}
					playbackVideoBiz.fastForward();
					final int speed = playbackVideoBiz.getPlaySpeed();
					if (mPlaybackVideobackVideview != null) {
						mPlaybackVideobackVideview.post(new Runnable() {

							@Override
							public void run() {
								if (playbackVideoBiz != null) {
									mPlaybackVideobackVideview.setPlaySpeed(speed);
								}
							}
						});
					}
				}
			}
		});
		// Turns the button back to pause unless a frame step caused the paused state;
		// mCurrentPlayState is changed here on the calling thread.
		if (mCurrentPlayState == PAUSE_STATE && !isFrame) {
			mCurrentPlayState = PLAY_STATE;
			mPlaybackVideoPlayLayout.setBackgroundResource(R.drawable.playback_video_pause_icon_selector);
			mPlaybackVideoPlayTextView.setText(R.string.pause);
		}
	}

	/** 慢放 */
	public void slowPlay() {
		clearCount();
		// Same order as fastForward: resume if paused, change the speed, then show the new speed.
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (playbackVideoBiz != null) {
					if (playbackVideoBiz.isPauseVideo()) {
						playbackVideoBiz.pause(false);
					}
					playbackVideoBiz.slowPlay();
					final int speed = playbackVideoBiz.getPlaySpeed();
					if (mPlaybackVideobackVideview != null) {
						mPlaybackVideobackVideview.post(new Runnable() {

							@Override
							public void run() {
								if (playbackVideoBiz != null) {
									mPlaybackVideobackVideview.setPlaySpeed(speed);
								}
							}
						});
					}
				}
			}
		});
		if (mCurrentPlayState == PAUSE_STATE && !isFrame) {
			mCurrentPlayState = PLAY_STATE;
			mPlaybackVideoPlayLayout.setBackgroundResource(R.drawable.playback_video_pause_icon_selector);
			mPlaybackVideoPlayTextView.setText(R.string.pause);
		}
	}

	/** 逐帧 */
	public void frame() {
		if (DEBUG)
			Log.d(TAG, "frame()");
		clearCount();
		// Each call advances one frame. Only the first call made while playing switches the button
		// to play and sets isFrame.
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (playbackVideoBiz != null) {
					playbackVideoBiz.framePlay();
				}
			}
		});
		if (mCurrentPlayState == PLAY_STATE) {
			mCurrentPlayState = PAUSE_STATE;
			isFrame = true;
			mPlaybackVideoPlayLayout.setBackgroundResource(R.drawable.playback_video_play_icon_selector);
			mPlaybackVideoPlayTextView.setText(com.garritix.timeline.R.string.play);
		}
	}

        // 声音开关
    public void sound() {
        // The button flips at once, the service call runs in the background, and the activity is
        // then given the new voice state.
        if (mIsVoice) { // 声音开->声音关
           mPlaybackVideoSoundLayout.setBackgroundResource(R.drawable.playback_video_stopsound_icon_selector);
           mPlaybackVideoSoundTextView.setText(R.string.preview_left_voice_off);
           mIsVoice = false;
           BaseBiz.executeSingle(new Runnable() {
                @Override
                public void run() {
                        if (playbackVideoBiz != null) {
                                playbackVideoBiz.closeVoice(); // 关闭声音
                        }
                }
            });
        } else { // 声音关->声音开
           mPlaybackVideoSoundLayout.setBackgroundResource(R.drawable.playback_video_playsound_icon_selector);
           mPlaybackVideoSoundTextView.setText(R.string.preview_left_voice_on);
           mIsVoice = true;
           BaseBiz.executeSingle(new Runnable() {
                @Override
                public void run() {
                        if (playbackVideoBiz != null) {
                                playbackVideoBiz.openVoice(); // 开启声音
                        }
                }
           });
        }
        if (getActivity() != null) {
             PlaybackPreviewActivity mActivity = (PlaybackPreviewActivity) getActivity();
             mActivity.setChannelVoiceStatus(mChannel, mIsVoice);
        }
    }

        // 停止播放
	public void stop() {
		if (DEBUG)
			Log.d(TAG, "channel(" + mChannel + ") stop()");

		// Setting this first makes MultiplayCallback drop frames at once, before the background
		// stop has run.
		mIsStop = true;
		// UI changes go through the handler: the speed label is refreshed, the view is put into
		// its paused state and the button shows play.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPlaybackVideobackVideview != null) {
					if (playbackVideoBiz != null) {
						int speed = playbackVideoBiz.getPlaySpeed();
						mPlaybackVideobackVideview.setPlaySpeed(speed);
					}
					mPlaybackVideobackVideview.setmCurrentState(VideoView.STATE_PAUSED);
				}

				if (mPlaybackVideoPlayLayout != null) {
					mPlaybackVideoPlayLayout.setBackgroundResource(R.drawable.playback_video_play_icon_selector);// 播放样式
				}

				if (mPlaybackVideoPlayTextView != null) {
					mPlaybackVideoPlayTextView.setText(com.garritix.timeline.R.string.play);// 改变文字
				}
			}
		});

		// The service is stopped first and the video view's resources are recycled afterwards.
		// Nothing is recycled if play never created the service.
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (playbackVideoBiz != null) {
					playbackVideoBiz.stop(); // 停止播放
					Log.v(TAG, "stop");
					if (mPlaybackVideobackVideview != null)
						mPlaybackVideobackVideview.recycle(); // 回收资源
				}
			}
		});

		if (DEBUG) {
			Log.d(TAG, "stop(void)");
		}
	}

    /** 显示loading */
    public void loadingView() {
        // mLoadingView is found in onCreateView, so this and unLoadingView need the view to be
        // built.
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void unLoadingView() {
        mLoadingView.setVisibility(View.GONE);
    }

    public int getmChannel() {
        return mChannel;
    }

    /**
     * newInstance uses this to set the channel before the arguments are read.
     */
    public void setmChannel(int mChannel) {
        this.mChannel = mChannel;
    }

    public VideoView.OnVideoFrameDoubleTapListener getmOnVideoFrameDoubleTapListener() {
        return mOnVideoFrameDoubleTapListener;
    }

    public void setmOnVideoFrameDoubleTapListener(VideoView.OnVideoFrameDoubleTapListener mOnVideoFrameDoubleTapListener) {
        this.mOnVideoFrameDoubleTapListener = mOnVideoFrameDoubleTapListener;
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        // Double taps are passed on only when an outside listener is registered; otherwise they
        // are ignored.
        if (null != mOnVideoFrameDoubleTapListener) {
                mOnVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(channel);
        }
    }

    /** 设置时间戳 和 进度条 **/
    public void setTimestampAndProgress(final int seconds, final int progress) {
         // Callable from any thread: the seek bar and label changes are posted to their views.
         // mStartTime is rebuilt from the start date plus the given second and reported to the
         // activity when one is attached.
         if (mSeekBar != null)
                 mSeekBar.post(new Runnable() {
                      @Override
                      public void run() {
                              mSeekBar.setProgress(progress);
                      }
                 });
         if (mPlaybackVideoPlayTimeTextView != null) {
                 mPlaybackVideoPlayTimeTextView.post(new Runnable() {
                      @Override
                      public void run() {
                              mPlaybackVideoPlayTimeTextView.setText(Constant.getSecond2Timestamp(seconds, ":"));
                      }
                 });
         }
         mStartTime = mDateFormat.format(mStartDate) + Constant.getSecond2Timestamp(seconds, "");
         if (getActivity() != null) {
                 PlaybackPreviewActivity mActivity = (PlaybackPreviewActivity) getActivity();
                 mActivity.setChannelStartTime(mChannel, mStartTime);
         }
    }

    /** 保存当前图像 **/
    public void saveNowBitmap() {
        // The pixel data is copied, so frames drawn into the view later do not change the cached
        // image. When the view has no data, an entry with null data and the view's size is cached.
        VideoView.LittleBitmap littleBitmap = mPlaybackVideobackVideview.getLittleBitmap();
        byte[] data = littleBitmap.getData();
        byte[] littleData = null;
        if (data != null) {
                littleData = new byte[data.length];
                System.arraycopy(data, 0, littleData, 0, data.length);
        }
        VideoView.LittleBitmap bitmap = new VideoView.LittleBitmap(littleData, littleBitmap.getWidth(), littleBitmap.getHeight());
        PlaybackBitmapCache.wirteBitmap(mChannel, bitmap);
    }
}
