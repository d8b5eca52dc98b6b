/*
 * Plays back recorded video with one swipeable page per channel whose bit is set in a 32-bit
 * channel mask, and starts playback on the selected channel. Settings come from the launching
 * intent, or from saved instance state after a recreation. The pager adapter's constructor builds
 * the fragment list that onCreate, onResume and onPageSelected all index. onResume and page
 * changes stop the other pages and play the selected one. Fragments report per-channel start time,
 * voice, pause and stop state through the setChannel methods, which copy it into the result intent
 * returned with the current channel as result code.
 */
package com.prirotor.mdvr.direct;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralvebex.mdvr.direct.R;
import com.garritix.video.view.DepthPageTransformer;
import com.garritix.video.view.VideoView;
import com.garritix.video.view.VideoViewPager;
import com.prirotor.mdvr.direct.fragment.FragmentPlaybackPreview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * UI activity of playback preview.
 */
public class PlaybackPreviewActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener, VideoView.OnVideoFrameDoubleTapListener,
        View.OnClickListener, VideoViewPager.VideoPagerGestureListener {

    private static final String TAG = "PlaybackPreviewActivity";
    /**
     * Gates every Log.d call in this class.
     */
    private static boolean DEBUG = true;
    /**
     * The playback date format.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * The play time format.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mTimestampFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * The device channel bit.
     */
    private int mBitChannel = -1;
    /**
     * The device stream type.
     */
    private int mStreamType = -1;
    /**
     * The device the playback end time.
     */
    private String mEndTime;
    /**
     * The device selected channel.
     */
    private int mCurrentChannel;
    /**
     * The fragment playback preview list.
     */
    private final List<FragmentPlaybackPreview> mFragmentPlaybackPreviewList = new ArrayList<FragmentPlaybackPreview>();
    /**
     * the device progress bar view.
     */
    private View mLoadingView;
    /**
     * the activity result intent
     */
    private Intent mResultIntent = new Intent();
    /**
     * the every channel start time array
     */
    private String[] mChannelStartTimeArray = new String[32];
    /**
     * Per-channel flags indexed by channel number 0 to 31; onCreate replaces these 32-entry
     * defaults with the arrays passed in or saved.
     */
    private boolean[] mChannelVoiceStatusArray = new boolean[32];
    private boolean[] mChannelPauseStatusArray = new boolean[32];
    private boolean[] mChannelStopStatusArray = new boolean[32];

    /**
     * The on Create View.
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        // Keeps the display on for as long as this window is visible, so playback is not
        // interrupted by the screen timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.device_playback_preview);
        Intent intent = getIntent();
        // A missing extra leaves the defaults, and a mask of -1 has all 32 bits set, so the
        // adapter would then create 32 pages.
        mBitChannel = intent.getIntExtra("channelBit", mBitChannel);
        mStreamType = intent.getIntExtra("streamType", mStreamType);
        // The caller must pass these arrays with an entry at every channel index set in the mask,
        // because the adapter and the play calls index them directly by channel number.
        mChannelStartTimeArray = intent.getStringArrayExtra("startTimeArray");
        mEndTime = intent.getStringExtra("endTime");
        mCurrentChannel = intent.getIntExtra("currentChannel", mCurrentChannel);
        mChannelVoiceStatusArray = intent.getBooleanArrayExtra("voiceStatusArray");
        mChannelPauseStatusArray = intent.getBooleanArrayExtra("pauseArray");
        mChannelStopStatusArray = intent.getBooleanArrayExtra("isStopArray");

        // Saved values replace the intent's, so start times and flags changed during this session
        // survive a recreation instead of reverting to what the caller first sent.
        if (savedInstanceState != null) {
            mBitChannel = savedInstanceState.getInt("channelBit");
            mStreamType = savedInstanceState.getInt("streamType");
            mChannelStartTimeArray = savedInstanceState.getStringArray("startTimeArray");
            mEndTime = savedInstanceState.getString("endTime");
            mCurrentChannel = savedInstanceState.getInt("currentChannel");
            mChannelVoiceStatusArray = savedInstanceState.getBooleanArray("voiceStatusArray");
            mChannelPauseStatusArray = savedInstanceState.getBooleanArray("pauseArray");
            mChannelStopStatusArray = savedInstanceState.getBooleanArray("isStopArray");
        }

        mLoadingView = findViewById(R.id.playback_progressBar);

        ViewPager viewPager = (ViewPager) findViewById(R.id.playback_perview_pager);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // The adapter is constructed before setAdapter runs, so mFragmentPlaybackPreviewList is
        // already filled when the loop below searches it.
        viewPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager()));
        // Page positions are not channel numbers, so the page is found by its channel: with mask 5
        // (binary 101) channel 2 sits at position 1.
        for (int i = 0; i < mFragmentPlaybackPreviewList.size(); i++) {
            FragmentPlaybackPreview mFragmentPlaybackPreview = mFragmentPlaybackPreviewList.get(i);
            if (mFragmentPlaybackPreview != null && mFragmentPlaybackPreview.getmChannel() == mCurrentChannel) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
        // Registered after setCurrentItem, so the initial selection does not reach onPageSelected;
        // onResume starts that first playback instead.
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        if (DEBUG) {
            Log.d(TAG, "onStart()");
        }
        super.onStart();
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        if (DEBUG) {
            Log.d(TAG, "onResume()");
        }
        super.onResume();
        if (DEBUG) {
            Log.d(TAG, "play current channel:" + mCurrentChannel);
        }
        // Each return to the foreground restarts playback of the current channel with its stored
        // start time and flags.
        for (int i = 0; i < mFragmentPlaybackPreviewList.size(); i++) {
            FragmentPlaybackPreview mFragmentPlaybackPreview = mFragmentPlaybackPreviewList.get(i);
            if (mFragmentPlaybackPreview != null && mFragmentPlaybackPreview.getmChannel() == mCurrentChannel) {
                mFragmentPlaybackPreview.play(mCurrentChannel, mStreamType, mChannelStartTimeArray[mCurrentChannel],
                        mEndTime, mChannelVoiceStatusArray[mCurrentChannel], mChannelPauseStatusArray[mCurrentChannel],
                        mChannelStopStatusArray[mCurrentChannel]);
                // The result code is the channel number, so the caller learns which channel was
                // last shown even if no status was changed.
                setResult(mCurrentChannel, mResultIntent);
                break;
            }
        }
        if (DEBUG) {
            Log.d(TAG, "onResume(void)");
        }
    }

    /**
     * @see View.OnClickListener
     */
    @Override
    public void onClick(View v) {
    }
    //=============================================================================
    //LifeCircle
    //=============================================================================

    @Override
    protected void onPause() {
        if (DEBUG) {
            Log.d(TAG, "onPause()");
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (DEBUG) {
            Log.d(TAG, "onSaveInstanceState()");
        }
        super.onSaveInstanceState(outState);
        // Writes go into a fresh Bundle when none is passed, so the puts below do not throw.
        if (outState == null) {
            outState = new Bundle();
        }
        // Keys must match the ones read in onCreate, otherwise restored values fall back to 0,
        // null or the intent's values.
        outState.putInt("channelBit", mBitChannel);
        outState.putInt("streamType", mStreamType);
        outState.putStringArray("startTimeArray", mChannelStartTimeArray);
        outState.putString("endTime", mEndTime);
        outState.putInt("currentChannel", mCurrentChannel);
        outState.putBooleanArray("voiceStatusArray", mChannelVoiceStatusArray);
        outState.putBooleanArray("pauseArray", mChannelPauseStatusArray);
        outState.putBooleanArray("isStopArray", mChannelStopStatusArray);
    }

    @Override
    public void finish() {
        if (DEBUG) {
            Log.d(TAG, "finish()");
        }
        super.finish();
    }

    @Override
    protected void onStop() {
        if (DEBUG) {
            Log.d(TAG, "onStop()");
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) {
            Log.d(TAG, "onDestroy()");
        }
        super.onDestroy();
    }

    //=============================================================================
    //Methods
    //=============================================================================

    /**
     * Shows the loading view.
     */
    public void loadingView() {
        // Requires onCreate to have run, since mLoadingView is looked up there.
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading view.
     */
    public void unLoadingView() {
        mLoadingView.setVisibility(View.GONE);
    }

    public int getmBitChannel() {
        return mBitChannel;
    }

    //=============================================================================
    //Listeners
    //=============================================================================

    /*
     * (non-Javadoc)
     * @see com.garritix.video.view.VideoView.OnVideoFrameDoubleTapListener#onVideoFrameDoubleTapListener(int)
     */
    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        // A double tap on the video closes the screen through the normal back path, which returns
        // the result already set.
        onBackPressed();
    }

    /**
     * The class of MyFragmentStatePagerAdapter extends
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     *
     */
    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            // The list is rebuilt from scratch on every construction, so pages are never
            // duplicated.
            mFragmentPlaybackPreviewList.clear();
            // One page per channel whose bit is set in the channel mask
            for (int i = 0; i < 32; i++) {
                // Bit i selects channel i: with mask 5, channels 0 and 2 get pages at positions 0
                // and 1.
                if (((mBitChannel >> i) & 1) == 1) {
                    // After a recreation the pager shows the pages the fragment manager restored, so
                    // such a page is the channel's entry.
                    FragmentPlaybackPreview mFragmentPlaybackPreview = null;
                    // getFragments may return null when the manager holds none, so an empty list
                    // is used instead; if several fragments match a channel, the last one wins.
                    for (Fragment restored : fm.getFragments() != null ? fm.getFragments() : new ArrayList<Fragment>()) {
                        if (restored instanceof FragmentPlaybackPreview && ((FragmentPlaybackPreview) restored).getmChannel() == i) {
                            mFragmentPlaybackPreview = (FragmentPlaybackPreview) restored;
                        }
                    }
                    // A new fragment is created only when none was restored for this channel,
                    // seeded with that channel's stored start time and flags.
                    if (mFragmentPlaybackPreview == null) {
                        mFragmentPlaybackPreview = FragmentPlaybackPreview.newInstance(i, mStreamType,
                                mChannelStartTimeArray[i], mEndTime, mChannelVoiceStatusArray[i], mChannelPauseStatusArray[i],
                                mChannelStopStatusArray[i]);
                    }
                    // Set on restored fragments as well as new ones, so each page reports double
                    // taps to this activity instance.
                    mFragmentPlaybackPreview.setmOnVideoFrameDoubleTapListener(PlaybackPreviewActivity.this);
                    mFragmentPlaybackPreviewList.add(mFragmentPlaybackPreview);
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Position indexes the list in mask order, not by channel number.
            return mFragmentPlaybackPreviewList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentPlaybackPreviewList.size();
        }
    }


    //=============================================================================
    //Listeners
    //=============================================================================

    /*
     * (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
     */
    @Override
    public void onPageSelected(int position) {
        if (DEBUG) {
            Log.d(TAG, "onPageSelected(" + position + ")");
        }
        // Every other page is stopped first, so only the selected channel plays.
        for (int i = 0; i < mFragmentPlaybackPreviewList.size(); i++) {
            FragmentPlaybackPreview mFragmentPlaybackPreview = mFragmentPlaybackPreviewList.get(i);
            if (mFragmentPlaybackPreview != null && i != position) {
                mFragmentPlaybackPreview.stop();
            }
        }
        FragmentPlaybackPreview mFragmentPlaybackPreview = mFragmentPlaybackPreviewList.get(position);
        if (mFragmentPlaybackPreview != null) {
            // The current channel is taken from the fragment, not from the position, because
            // positions skip channels whose bits are clear.
            mCurrentChannel = mFragmentPlaybackPreview.getmChannel();
            mFragmentPlaybackPreview.play(mCurrentChannel, mStreamType, mChannelStartTimeArray[mCurrentChannel],
                    mEndTime, mChannelVoiceStatusArray[mCurrentChannel], mChannelPauseStatusArray[mCurrentChannel],
                    mChannelStopStatusArray[mCurrentChannel]);
            // Keeps the result code in step with the page now shown.
            setResult(mCurrentChannel, mResultIntent);
        }
        if (DEBUG) {
            Log.d(TAG, "onPageSelected(void)");
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (DEBUG) {
            Log.d(TAG, "onPageScrollStateChanged(" + state + ")");
        }
    }

    @Override
    public void onGesture(int orientation) {
        if (DEBUG) {
            Log.d(TAG, "onGesture(" + orientation + ")");
        }
    }

    /**
     * The channel must be within the array's bounds; the whole array and the current channel go
     * into the result intent so the caller can resume each channel where it left off.
     */
    public void setChannelStartTime(int channel, String startTime) {
        mChannelStartTimeArray[channel] = startTime;
        mResultIntent.putExtra("currentChannel", mCurrentChannel);
        mResultIntent.putExtra("startTimeArray", mChannelStartTimeArray);
        // setResult is repeated after every change so the result holds the latest state whenever
        // the activity finishes.
        setResult(mCurrentChannel, mResultIntent);
    }

    public void setChannelVoiceStatus(int channel, boolean isVoice) {
        if (DEBUG) {
            Log.d(TAG, "setChannelVoiceStatus(" + channel + "," + isVoice + ")");
        }
        // Updates one channel's voice flag, then the full array is placed in the result intent
        // under the same key onCreate reads.
        mChannelVoiceStatusArray[channel] = isVoice;
        mResultIntent.putExtra("voiceStatusArray", mChannelVoiceStatusArray);
        setResult(mCurrentChannel, mResultIntent);
    }

    public void setChannelPauseStatus(int channel, boolean isPause) {
        if (DEBUG) {
            Log.d(TAG, "setChannelPauseStatus(" + channel + "," + isPause + ")");
        }
        // Same pattern as the voice flag, under the pauseArray key.
        mChannelPauseStatusArray[channel] = isPause;
        mResultIntent.putExtra("pauseArray", mChannelPauseStatusArray);
        setResult(mCurrentChannel, mResultIntent);
    }

    public void setChannelStopStatus(int channel, boolean isStop) {
        if (DEBUG) {
            Log.d(TAG, "setChannelStopStatus(" + channel + "," + isStop + ")");
        }
        // Same pattern, under the isStopArray key, which the adapter and play calls read back for
        // the channel's stopped state.
        mChannelStopStatusArray[channel] = isStop;
        mResultIntent.putExtra("isStopArray", mChannelStopStatusArray);
        setResult(mCurrentChannel, mResultIntent);
    }
}
