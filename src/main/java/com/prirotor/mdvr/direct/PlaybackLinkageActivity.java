/*
 * Shows synchronized playback of recorded video. A view pager holds one video page for each
 * channel set in a 32-bit channel mask, a chart fragment sits above it, and black box data
 * downloads in the background. Four per-channel arrays (start time, voice, pause, stop) are
 * indexed by channel number. They are seeded from the launching intent, overridden by saved state,
 * and handed to a page whenever it plays. They are also exchanged with PlaybackPreviewActivity
 * through intent extras and its result. Only the selected page plays, and the video fragment's
 * time-track callback drives the chart's current second.
 */
package com.prirotor.mdvr.direct;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.baidu.mapapi.SDKInitializer;
import com.ralvebex.mdvr.direct.R;
import com.dvr.net.AccInfo;
import com.dvr.net.AccelInfo;
import com.dvr.net.IOInfo;
import com.dvr.net.IRegisterIOTCListener;
import com.dvr.net.OBDInfo;
import com.dvr.net.PBInfo;
import com.dvr.net.PluseInfo;
import com.dvr.net.PunchCardInfo;
import com.dvr.net.SensorInfo;
import com.dvr.net.SimpleGPSInfo;
import com.dvr.net.StateInfo;
import com.dvr.net.X6Info;
import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;
import com.garritix.timeline.Timestamp;
import com.garritix.timeline.VideoTimestampManager;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.DepthPageTransformer;
import com.garritix.video.view.VideoView;
import com.garritix.video.view.VideoViewPager;
import com.prirotor.mdvr.direct.biz.BlackBoxImpl;
import com.prirotor.mdvr.direct.biz.IBlackBoxBiz;
import com.prirotor.mdvr.direct.fragment.FragmentPlaybackLinkageChart;
import com.prirotor.mdvr.direct.fragment.FragmentPlaybackLinkageMap;
import com.prirotor.mdvr.direct.fragment.FragmentPlaybackLinkageVideo;
import com.prirotor.mdvr.direct.util.PlaybackBitmapCache;
import com.prirotor.mdvr.direct.util.VideoTimeRangeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All of the IRegisterIOTCListener callbacks implemented below return 0 and ignore their
 * arguments. The listener is registered in onCreate and unregistered in onDestroy.
 */
public class PlaybackLinkageActivity extends ActionBarActivity implements
		View.OnClickListener, IRegisterIOTCListener,
		FragmentPlaybackLinkageVideo.OnTimeTrackListener, ViewPager.OnPageChangeListener,
		VideoView.OnVideoFrameDoubleTapListener,
		VideoViewPager.VideoPagerGestureListener {

	private static final String TAG = "PlaybackLinkageActivity";
	private static final boolean DEBUG = true;
	/**
	 * Used both to start PlaybackPreviewActivity and to recognise its result in onActivityResult.
	 */
	private static final int DEFAULT_REQUEST_CODE = 9999;
	/**
	 * mBitChannel is a mask where a set bit i gives channel i a page, while mCurrentChannel is a
	 * channel number, not a pager position. For example, mask 5 (binary 101) gives pages 0 and 1
	 * for channels 0 and 2.
	 */
	private int mBitChannel, mCurrentChannel;
	private int mStreamType;
	private String mStartTime;
	private String mEndTime;

	private ViewPager mViewPager;
	private FragmentPlaybackLinkageChart mFragmentPlaybackLinkageChart;
	private FragmentPlaybackLinkageMap mFragmentPlaybackLinkageMap;
	private FragmentPlaybackLinkageVideo mFragmentPlaybackLinkageVideo;
	private IBlackBoxBiz blackBoxBiz = new BlackBoxImpl();

	/**
	 * Indexed by channel number, so every channel used here must be in 0..31 or the array access
	 * throws.
	 */
	private String[] mChannelStartTimeArray = new String[32];
	private boolean[] mChannelVoiceStatusArray = new boolean[32];
	private boolean[] mChannelPauseStatusArray = new boolean[32];
	private boolean[] mChannelStopStatusArray = new boolean[32];
	/**
	 * Pager position equals list index, in ascending channel order. The adapter constructor clears
	 * and refills this list.
	 */
	private final List<FragmentPlaybackLinkageVideo> mFragmentPlaybackPreviewList = new ArrayList<FragmentPlaybackLinkageVideo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (DEBUG)
			Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Runs before setContentView, as the Baidu map SDK must be initialized before any of its
		// views are inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.device_playback_linkage);
		Intent mIntent = getIntent();
		// A missing extra falls back to the field's current value, which is 0 at this point.
		mCurrentChannel = mIntent.getIntExtra("currentChannel", mCurrentChannel);
		mBitChannel = mIntent.getIntExtra("channelBit", mBitChannel);
		mStreamType = mIntent.getIntExtra("streamType", mStreamType);
		mStartTime = mIntent.getStringExtra("startTime");
		mEndTime = mIntent.getStringExtra("endTime");

		// Every channel starts at the overall start time, with voice on, not paused and not
		// stopped.
		for (int i = 0; i < mChannelStartTimeArray.length; i++)
			mChannelStartTimeArray[i] = mStartTime;
		for (int i = 0; i < mChannelVoiceStatusArray.length; i++)
			mChannelVoiceStatusArray[i] = true;
		for (int i = 0; i < mChannelPauseStatusArray.length; i++)
			mChannelPauseStatusArray[i] = false;
		for (int i = 0; i < mChannelStopStatusArray.length; i++)
			mChannelStopStatusArray[i] = false;
		// After recreation the saved values replace the intent values. mStartTime is not saved, so
		// the chart and the download below always use the intent's start time.
		if (savedInstanceState != null) {
			mBitChannel = savedInstanceState.getInt("channelBit");
			mStreamType = savedInstanceState.getInt("streamType");
			mChannelStartTimeArray = savedInstanceState
					.getStringArray("startTimeArray");
			mEndTime = savedInstanceState.getString("endTime");
			mCurrentChannel = savedInstanceState.getInt("currentChannel");
			mChannelVoiceStatusArray = savedInstanceState
					.getBooleanArray("voiceStatusArray");
			mChannelPauseStatusArray = savedInstanceState
					.getBooleanArray("pauseArray");
			mChannelStopStatusArray = savedInstanceState
					.getBooleanArray("isStopArray");
		}
		// A new chart is built each time, and replace() swaps out any chart the fragment manager
		// restored into the container.
		mFragmentPlaybackLinkageChart = FragmentPlaybackLinkageChart
				.newInstance(mBitChannel, mStreamType, mStartTime, mEndTime);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.playback_linkage_chart_container,
				mFragmentPlaybackLinkageChart);
		fragmentTransaction.commit();
		// The download is passed as a Runnable to BaseBiz.executeSingle instead of running inline.
		// mStartTime must start with an 8-character day (yyyyMMdd), or substring throws; that day
		// plus "000000" is sent as the query start.
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				// black box data is fetched from the beginning of the start day
				String mQueryDate = mStartTime.substring(0, 8).concat(
						"000000");
				blackBoxBiz.downloadBlackBoxData(mQueryDate, mEndTime);
			}
		});

		BaseBiz.registerIOTCListener(this);

		mViewPager = (ViewPager) findViewById(R.id.playback_linkage_pager);
		mViewPager.setPageTransformer(true, new DepthPageTransformer());
		// The adapter constructor fills mFragmentPlaybackPreviewList synchronously, so the loop
		// below already sees every page.
		mViewPager.setAdapter(new MyFragmentStatePagerAdapter(
				getSupportFragmentManager()));
		// Moves to the page of mCurrentChannel, or stays on page 0 if that channel's bit is not
		// set. The page listener is attached only afterwards, so this jump does not trigger
		// onPageSelected; onResume starts playback instead.
		for (int i = 0; i < mFragmentPlaybackPreviewList.size(); i++) {
			FragmentPlaybackLinkageVideo item = mFragmentPlaybackPreviewList
					.get(i);
			if (item != null && item.getmChannel() == mCurrentChannel) {
				mViewPager.setCurrentItem(i);
				break;
			}
		}
		mViewPager.setOnPageChangeListener(this);

		generateTimeRange();
	}

	/**
	 * Reads the channel-to-timestamps map from VideoTimestampManager and hands it to
	 * VideoTimeRangeManager.
	 */
	public void generateTimeRange() {
		Map<Integer, List<Timestamp>> command = 
				VideoTimestampManager.newInstance().get();
		VideoTimeRangeManager.newInstance().set(command);
	}

	@Override
	protected void onStart() {
		if (DEBUG)
			Log.d(TAG, "onStart()");
		super.onStart();
	}

	@Override
	protected void onResume() {
		if (DEBUG)
			Log.d(TAG, "onResume()");
		super.onResume();
		// Plays only the page whose channel is mCurrentChannel, restoring that channel's start,
		// voice, pause and stop state. This also runs after returning from
		// PlaybackPreviewActivity, because onActivityResult is delivered before onResume.
		for (int i = 0; i < mFragmentPlaybackPreviewList.size(); i++) {
			FragmentPlaybackLinkageVideo item = mFragmentPlaybackPreviewList
					.get(i);
			if (item != null && item.getmChannel() == mCurrentChannel) {
				item.play(mCurrentChannel, mStreamType,
						mChannelStartTimeArray[mCurrentChannel], mEndTime,
						mChannelVoiceStatusArray[mCurrentChannel],
						mChannelPauseStatusArray[mCurrentChannel],
						mChannelStopStatusArray[mCurrentChannel]);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.playback_linkage_back_imageview:
			back();
			break;
		default:
			break;
		}
	}

	public void back() {
		this.onBackPressed();
	}

	@Override
	protected void onPause() {
		if (DEBUG)
			Log.d(TAG, "onPause()");
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (DEBUG)
			Log.d(TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		if (outState == null)
			outState = new Bundle();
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
	protected void onStop() {
		if (DEBUG)
			Log.d(TAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (DEBUG)
			Log.d(TAG, "onDestroy()");
		super.onDestroy();
		BaseBiz.unregisterIOTCListener(this);
		blackBoxBiz.stopDownloadBlackBoxData();
		PlaybackBitmapCache.removeAllBitmap();
	}

	/**
	 * Serves pages straight from mFragmentPlaybackPreviewList. Pages are therefore only as current
	 * as the last time this constructor ran.
	 */
	private class MyFragmentStatePagerAdapter extends
			FragmentStatePagerAdapter {

		public MyFragmentStatePagerAdapter(FragmentManager fm) {
			super(fm);
			mFragmentPlaybackPreviewList.clear();
			// one page for each channel whose bit is set in mBitChannel
			for (int i = 0; i < 32; i++) {
				// Tests bit i of the mask. For mask 6 (binary 110), only i=1 and i=2 pass, giving
				// two pages.
				if ((mBitChannel >> i & 1) == 1) {
					// This field ends up holding the last page fragment created. After a recreation
					// the pager shows the pages the fragment manager restored, so such a page is
					// the channel's entry.
					mFragmentPlaybackLinkageVideo = null;
					// getFragments() can return null, for example before anything is added, so an
					// empty list stands in. A fragment already restored for this channel is reused
					// instead of duplicated.
					for (Fragment restored : fm.getFragments() != null ? fm.getFragments() : new ArrayList<Fragment>()) {
						if (restored instanceof FragmentPlaybackLinkageVideo
								&& ((FragmentPlaybackLinkageVideo) restored).getmChannel() == i) {
							mFragmentPlaybackLinkageVideo = (FragmentPlaybackLinkageVideo) restored;
						}
					}
					if (mFragmentPlaybackLinkageVideo == null) {
						mFragmentPlaybackLinkageVideo = FragmentPlaybackLinkageVideo
								.newInstance(i, mStreamType,
										mChannelStartTimeArray[i], mEndTime);
					}
					// Listeners are set on restored fragments as well as new ones, so every page
					// reports to this activity instance.
					mFragmentPlaybackLinkageVideo
							.setOnTimeTrackListener(PlaybackLinkageActivity.this);
					mFragmentPlaybackLinkageVideo
							.setmOnVideoFrameDoubleTapListener(PlaybackLinkageActivity.this);
					mFragmentPlaybackPreviewList
							.add(mFragmentPlaybackLinkageVideo);
					Log.d(TAG, "list add : channel(" + i + ")");
				}
			}
		}

		@Override
		public Fragment getItem(int position) {
			// Position maps directly to list index, and the list holds no null entries.
			return mFragmentPlaybackPreviewList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentPlaybackPreviewList.size();
		}
	}

	@Override
	public int receiveHearbeatInfo(int arg0) {
		return 0;
	}

	@Override
	public int receivePlaybackInfo(String arg0, int arg1, String arg2) {
		return 0;
	}

	@Override
	public int receiveTransData(byte[] arg0, int arg1) {
		return 0;
	}

	@Override
	public int receiveIOStatusInfo(IOInfo[] arg0, AccInfo arg1, PluseInfo arg2) {
		return 0;
	}

	@Override
	public int receiveOBDInfo(OBDInfo arg0) {
		return 0;
	}

	@Override
	public int receiveGPSInfo(SimpleGPSInfo arg0) {
		return 0;
	}

	@Override
	public int receiveX6Info(X6Info arg0) {
		return 0;
	}

	@Override
	public int receiveAccelerateInfo(AccelInfo arg0) {
		return 0;
	}

	@Override
	public int receivePBInfo(PBInfo arg0) {
		return 0;
	}

	@Override
	public int receivePunchCardInfo(PunchCardInfo arg0) {
		return 0;
	}

	@Override
	public int receiveSensorInfo(SensorInfo arg0) {
		return 0;
	}

	@Override
	public int receiveStateInfo(StateInfo arg0) {
		return 0;
	}

	@Override
	public int receiveChnConfigInfo(int arg0, String[] arg1) {
		return 0;
	}

	@Override
	public int receiveProxyMsgData(byte[] arg0, int arg1) {
		return 0;
	}

	@Override
	public int receiveUploadInfo(String arg0) {
		return 0;
	}

	@Override
	public int receiveEventStatusInfo(int arg0, int arg1, int arg2) {
		return 0;
	}

	@Override
	public int receiveSessionInfo(int arg0, int arg1, String arg2) {
		return 0;
	}

	@Override
	public int receiveFrameData(int arg0, int arg1, int arg2, int arg3,
			int arg4, long arg5) {
		return 0;
	}

	@Override
	public int receiveParameter(String arg0, String arg1) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAccelFrame(int arg0, BlackBoxAccelFrame[] arg1) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAlarmFrame(int arg0, BlackBoxAlarmFrame[] arg1) {
		return 0;
	}

	@Override
	public int receiveBlackBoxGpsFrame(int arg0, BlackBoxGpsFrame[] arg1) {
		return 0;
	}

	@Override
	public int receiveBlackBoxStateFrame(int arg0, BlackBoxStateFrame[] arg1) {
		return 0;
	}

	@Override
	public int receiveMediaTaskStop(String task_id) {
		return 0;
	}

	@Override
	public void onTrackListener(int second) {
		if (mFragmentPlaybackLinkageChart != null)
			mFragmentPlaybackLinkageChart.setCurrentSecond(second);
	}

	@Override
	public void onPageSelected(int position) {
		if (DEBUG)
			Log.d(TAG, "onPageSelected(" + position + ")");
		for (int i = 0; i < mFragmentPlaybackPreviewList.size(); i++) {
			FragmentPlaybackLinkageVideo item = mFragmentPlaybackPreviewList.get(i);
			if (item != null && i != position) {
				item.stop();
			}
		}
		FragmentPlaybackLinkageVideo item = mFragmentPlaybackPreviewList
				.get(position);
		if (item != null) {
			mCurrentChannel = item.getmChannel();
			Log.d(TAG, "play current channel:" + mCurrentChannel);
			item.play(mCurrentChannel, mStreamType, mChannelStartTimeArray[mCurrentChannel], mEndTime,
					mChannelVoiceStatusArray[mCurrentChannel], mChannelPauseStatusArray[mCurrentChannel], mChannelStopStatusArray[mCurrentChannel]);
		}
		if (DEBUG)
			Log.d(TAG, "onPageSelected(void)");
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (DEBUG)
			Log.d(TAG, "onPageScrollStateChanged(" + state + ")");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onVideoFrameDoubleTapListener(int channel) {
		Intent mIntent = new Intent(PlaybackLinkageActivity.this,
				PlaybackPreviewActivity.class);
		mIntent.putExtra("channelBit", mBitChannel);
		mIntent.putExtra("currentChannel", channel);
		mIntent.putExtra("streamType", mStreamType);
		mIntent.putExtra("startTimeArray", mChannelStartTimeArray);
		mIntent.putExtra("endTime", mEndTime);
		mIntent.putExtra("voiceStatusArray", mChannelVoiceStatusArray);
		mIntent.putExtra("pauseArray", mChannelPauseStatusArray);
		mIntent.putExtra("isStopArray", mChannelStopStatusArray);
		startActivityForResult(mIntent, DEFAULT_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (DEBUG)
			Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode
					+ ")");
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DEFAULT_REQUEST_CODE:
			// resultCode is the fallback channel, and a "currentChannel" extra overrides it. Each
			// state array is replaced only when the reply carries a non-null array under its key.
			mCurrentChannel = resultCode;
			if (data != null) {
				mCurrentChannel = data.getIntExtra("currentChannel",
						mCurrentChannel);
				if (data.getStringArrayExtra("startTimeArray") != null)
					mChannelStartTimeArray = data
							.getStringArrayExtra("startTimeArray");
				if (data.getBooleanArrayExtra("voiceStatusArray") != null)
					mChannelVoiceStatusArray = data
							.getBooleanArrayExtra("voiceStatusArray");
				if (data.getBooleanArrayExtra("pauseArray") != null)
					mChannelPauseStatusArray = data
							.getBooleanArrayExtra("pauseArray");
				if (data.getBooleanArrayExtra("isStopArray") != null)
					mChannelStopStatusArray = data
							.getBooleanArrayExtra("isStopArray");
			}
			// Jumps the pager to the returned channel's page. If the page actually changes,
			// onPageSelected stops the others and plays it. At most one page matches, since each
			// channel gets a single page.
			if (mViewPager != null) {
				for (int i = 0; i < mFragmentPlaybackPreviewList.size(); i++) {
					FragmentPlaybackLinkageVideo item = mFragmentPlaybackPreviewList
							.get(i);
					if (item != null
							&& item.getmChannel() == mCurrentChannel) {
						mViewPager.setCurrentItem(i);
					}
				}
			}
			break;
		}
	}

	@Override
	public void onGesture(int gesture) {
		if (DEBUG)
			Log.d(TAG, "onGesture(" + gesture + ")");
	}

	/**
	 * Stores state that is read on the next play, on save, and on the next preview launch. channel
	 * must be in 0..31.
	 */
	public void setChannelStartTime(int channel, String startTime) {
		mChannelStartTimeArray[channel] = startTime;
	}

	public void setChannelVoiceStatus(int channel, boolean isVoice) {
		if (DEBUG)
			Log.d(TAG, "setChannelVoiceStatus(" + channel + "," + isVoice + ")");
		mChannelVoiceStatusArray[channel] = isVoice;
	}

	public void setChannelPauseStatus(int channel, boolean isPause) {
		if (DEBUG)
			Log.d(TAG, "setChannelPauseStatus(" + channel + "," + isPause + ")");
		mChannelPauseStatusArray[channel] = isPause;
	}

	/**
	 * Only the stop flag is written here; the next play call for this channel receives it.
	 */
	public void setChannelStopStatus(int channel, boolean isStop) {
		if (DEBUG)
			Log.d(TAG, "setChannelPauseStatus(" + channel + "," + isStop + ")");
		mChannelStopStatusArray[channel] = isStop;
	}

}
