/*
 * Shows live video for every channel of one account, either one channel at a time or a page of
 * channels at once, and keeps the device streams in step with what is on screen. onCreate builds a
 * child pager fragment for the chosen mode and one IPreviewBiz per channel, starting the visible
 * channels and starting-then-pausing the rest. Layout, page and tap callbacks from the pagers come
 * back here, switch stream types or pause channels, and are then passed on to the outer listeners.
 * Frames, audio, session results and record status arrive through the network callbacks and go to
 * whichever pager matches mVideoFrameType. The pager fields and the per-channel array are shared
 * by all these paths and are cleared in onDestroy.
 */
package com.garritix.video.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dvr.avstream.AudioTrackInterface;
import com.dvr.avstream.RealPlayInterface;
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
import com.google.gson.Gson;
import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;
import com.prirotor.videopreview.equipment.BaseFragmentgGroupViewPager;
import com.prirotor.videopreview.equipment.FragmentgGroupViewPager_04_862;

import java.nio.ByteBuffer;

/**
 * 主界面视频Video的视图显示
 * 
 */
public class FragmentVideoView extends Fragment implements VideoView.OnVideoFrameFocusListener, OnVideoFrameChangedListener, RealPlayInterface,
		AudioTrackInterface, OnVideoPageChangeListener, IRegisterIOTCListener, IndicatorViewPager,View.OnClickListener,VideoViewPager.VideoPagerGestureListener {

	///////////////////////////////////////////////////////////
	private static final String TAG = "FragmentVideoView";
	/**
	 * Gates the verbose Log calls throughout this class.
	 */
	private static final boolean DEBUG = true;
	/**
	 * Bundle keys written by newInstance and read back in onCreate; ACCOUNT is public, the other
	 * two are private to this class.
	 */
	public static final String ACCOUNT = "account";
	private static final String CURRENT_CHANNEL = "currentChannel";
	private static final String VIDEO_FRAME_TYPE = "videoFrameType";

	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;

	/**
	 * Current layout; it decides which pager receives frames, which stream type the visible
	 * channels use and whether focus highlighting applies.
	 */
	private VideoFrameType mVideoFrameType = VideoFrameType.GROUP;
	/**
	 * In GROUP mode this is the first channel of the visible page, aligned down to a multiple of
	 * four, or of six for device type "04.862". In SINGLE mode after onCreate or a page change it
	 * is the shown channel itself.
	 */
	private int mFirstChannelOfPage;
	private BaseFragmentgGroupViewPager mGroupViewPager;
	private FragmentSingleViewPager mSingleViewPager;
	private Account mAccount;
	/**
	 * Channel count from the account; it sizes previewBizImplArray and bounds the channel checks
	 * in the callbacks.
	 */
	private int mChannels = 0;
	/**
	 * Only this channel's audio is written out by InputAudioData.
	 */
	private int mFocusChannel = 0;

	/**
	 * One preview object per channel, indexed by channel number, created in onCreate and used by
	 * every later stream switch, pause or stop.
	 */
	private IPreviewBiz[] previewBizImplArray;

	/**
	 * Bound to the thread that constructs the fragment; setmFocusChannel posts its delayed
	 * highlight here.
	 */
	private Handler mHandler = new Handler();

	private OnVideoFrameChangedListener onVideoFrameChangedListener;
	private OnVideoPageChangeListener onVideoPageChangeListener;

	/**
	 * Placeholder for an empty channel, kept together with its raw RGB_565 pixels in
	 * mUnableBitmapBuff for BitmapCache.
	 */
	private Bitmap mUnableBitmap;
	private byte[] mUnableBitmapBuff;

	/**
	 * The same bitmap and pixel pair for the no-device placeholder.
	 */
	private Bitmap mNoDeviceBitmap;
	private byte[] mNoDeviceBitmapBuff;
	
	private IndicatorViewPager mIndicatorViewPager;
	/**
	 * Half the screen width in pixels, handed to both pager kinds; a 1080-pixel-wide display gives
	 * 540.
	 */
	private int mUnableScreenX;
	/**
	 * While true, onVideoFrameChangedListener ignores layout changes entirely.
	 */
	private boolean isAudioDev = false;

	/**
	 * Recording and alarm status, first taken from the account and later overwritten by
	 * SENDRECORDSTATUS parameters, so pagers created later start with the latest values.
	 */
	private int revMainStatus;
	private int revSubStatus;
	private int revMainType;
	private int revSubType;

	////////////////////////////////////////////////////////////
	/**
	 * 生成采用(单一视图与分组视图)Video播放方式的Fragment
	 */
	public static FragmentVideoView newInstance(Account account, int videoFrameType,
			int currentChannel) {
		// Values travel in the arguments Bundle so that onCreate, not the caller, sets up state
		// from them.
		FragmentVideoView videoFragment = new FragmentVideoView();
		Bundle args = new Bundle();
		args.putParcelable(ACCOUNT, account);
		args.putInt(CURRENT_CHANNEL, currentChannel);
		args.putInt(VIDEO_FRAME_TYPE, videoFrameType);
		videoFragment.setArguments(args);

		return videoFragment;
	}
	
	////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			Bundle args = getArguments();
			mAccount = args.getParcelable(ACCOUNT);
			
			// The account read here supplies the starting alarm status, channel count and device
			// type used by the rest of onCreate.
			revMainStatus = mAccount.getRevMainStatus();
			revSubStatus = mAccount.getRevSubStatus();
			revMainType = mAccount.getRevMainType();
			revSubType = mAccount.getRevSubType();

			int videoFrameType = args.getInt(VIDEO_FRAME_TYPE);
			// SINGLE keeps the exact channel; GROUP aligns it to its page start, which needs
			// mAccount already set because setFirstChannelOfPage reads the device type. Example:
			// channel 5 gives 4, or 0 for "04.862".
			if (videoFrameType == VideoFrameType.SINGLE.get()) {
				this.mVideoFrameType = VideoFrameType.SINGLE;
				mFirstChannelOfPage = args.getInt(CURRENT_CHANNEL);

			} else {
				this.mVideoFrameType = VideoFrameType.GROUP;
				setFirstChannelOfPage(args.getInt(CURRENT_CHANNEL));
			}
			mFocusChannel = mFirstChannelOfPage;

			mChannels = mAccount.getChannel();
			if (DEBUG) {
				Log.v(TAG, mAccount.getUsername() + ","
						+ mAccount.getIp() + "," + mAccount.getPort() + "," + mAccount.getChannel()
						+ mAccount.getRevMainStatus() + "," + mAccount.getRevSubStatus()
						+ mAccount.getRevMainType() + "," + mAccount.getRevSubType());
			}
		}
		// 获取屏幕宽度
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		mUnableScreenX = wm.getDefaultDisplay().getWidth() / 2;
		if (DEBUG)
			Log.d(TAG, "screenX=" + wm.getDefaultDisplay().getWidth() + " mUnableScreenX="
					+ mUnableScreenX);
		// Pagers live in the child fragment manager and fill R.id.container inside this fragment's
		// view.
		mFragmentManager = getChildFragmentManager();
		// Pagers are only created on a fresh start; after a restore no pager is built here, the
		// pager fields stay null for this instance and the null-guarded forwarding methods skip
		// them.
		if (savedInstanceState == null) {
			if (this.mVideoFrameType == VideoFrameType.SINGLE) {
				mSingleViewPager = FragmentSingleViewPager
						.newInstance(mChannels, mFirstChannelOfPage);
				mSingleViewPager.setmParentFragment(this);
				mSingleViewPager.setOnVideoPageChangeListener(this, mUnableScreenX);
				mSingleViewPager.setIndicatorViewPager(this);
				mSingleViewPager.setVideoPagerGestureListener(this);
				// Each new pager is given the current alarm status before it is committed.
				mSingleViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.container, mSingleViewPager);
				mFragmentTransaction.commit();

			} else if (this.mVideoFrameType == VideoFrameType.GROUP) {
				if("04.862".equals(mAccount.getDevType())){
					Log.d(TAG, "FragmentgGroupViewPager_04_862");
					// The group pager gets the page count, the starting page, and the number of
					// channels on the last page or -1 when that page is full. With 10 channels
					// starting at 5, four per page gives 3, 1, 2 and six per page gives 2, 0, 4; 8
					// channels at four per page give -1.
					mGroupViewPager = FragmentgGroupViewPager_04_862.newInstance(
							(int) Math.ceil(mChannels * 1.0f / 6.0f),
							(int) Math.floor(mFirstChannelOfPage * 1.0f / 6.0f),
							mChannels % 6 == 0 ? -1 : (mChannels % 6));
				}else{
					Log.d(TAG, "FragmentgGroupViewPager");
					mGroupViewPager = FragmentgGroupViewPager.newInstance(
							(int) Math.ceil(mChannels * 1.0f / 4.0f),
							(int) Math.floor(mFirstChannelOfPage * 1.0f / 4.0f),
							mChannels % 4 == 0 ? -1 : (mChannels % 4));
				}
				mGroupViewPager.setmParentFragment(this);
				mGroupViewPager.setOnVideoPageChangeListener(this);
				mGroupViewPager.setIndicatorViewPager(this);
				// The group pager takes the screen half-width through
				// setVideoPagerGestureListener, while the single pager takes it through
				// setOnVideoPageChangeListener.
				mGroupViewPager.setVideoPagerGestureListener(this, mUnableScreenX);
				mGroupViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.container, mGroupViewPager);
				mFragmentTransaction.commit();

			}
		}
		// Highlights the starting channel; in SINGLE mode the highlight calls do nothing.
		setmFocusChannel(mFirstChannelOfPage);

		// The drawable is converted to a mutable RGB_565 copy, two bytes per pixel, and its pixels
		// are copied into a heap ByteBuffer whose backing array is kept; a 100 by 80 image gives
		// 16000 bytes.
		mUnableBitmap = (BitmapFactory.decodeResource(getResources(),
				R.drawable.preview_video_no_ch_icon));
		mUnableBitmap = mUnableBitmap.copy(Bitmap.Config.RGB_565, true);
		ByteBuffer buff = ByteBuffer.allocate(mUnableBitmap.getByteCount());
		mUnableBitmap.copyPixelsToBuffer(buff);
		buff.flip();
		mUnableBitmapBuff = buff.array();

		mNoDeviceBitmap = (BitmapFactory.decodeResource(getResources(), R.drawable.no_device));
		mNoDeviceBitmap = mNoDeviceBitmap.copy(Bitmap.Config.RGB_565, true);
		buff = ByteBuffer.allocate(mNoDeviceBitmap.getByteCount());
		mNoDeviceBitmap.copyPixelsToBuffer(buff);
		buff.flip();
		mNoDeviceBitmapBuff = buff.array();

		// Registers for the network callbacks below; the matching unregister is in onDestroy.
		PreviewBizImpl.registerIOTCListener(this);

		if (DEBUG)
			Log.d(TAG, "mFirstChannelOfPage=" + mFirstChannelOfPage);

		previewBizImplArray = new PreviewBizImpl[mChannels];

		// 当前页的通道直接播放,其余通道播放后暂停
		for (int i = 0; i < mChannels; i++) {
			// Visible channels start playing; every other channel is played and then paused in the
			// same queued task. Later page and layout changes never call playVideo again, only
			// switchStream or pause.
			if (mVideoFrameType == VideoFrameType.GROUP) {
				final IPreviewBiz previewBiz = new PreviewBizImpl(i, StreamType.PHONE_STREAM_TYPE,
						this, this, PreviewBizImpl.sampleRateInHz_8);
				previewBizImplArray[i] = previewBiz;
				// For device type "04.862" the two ranges together cover six channels from the
				// page start, otherwise four; with page start 4 on four per page, channels 4 to 7
				// play.
				if (("04.862".equals(mAccount.getDevType()) && i >= mFirstChannelOfPage && i < (mFirstChannelOfPage + 6))
						|| (i >= mFirstChannelOfPage && i  < (mFirstChannelOfPage + 4))) {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.playVideo();
						}
					});
				} else {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.playVideo();
							previewBiz.pause();
						}
					});
				}
			} else if (mVideoFrameType == VideoFrameType.SINGLE) {
				// SINGLE channels open on the main stream, GROUP channels on the phone stream.
				final IPreviewBiz previewBiz = new PreviewBizImpl(i, StreamType.MAIN_STREAM_TYPE,
						this, this, PreviewBizImpl.sampleRateInHz_8);
				previewBizImplArray[i] = previewBiz;
				if (i == mFirstChannelOfPage) {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.playVideo();
						}
					});
				} else {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.playVideo();
							previewBiz.pause();
						}
					});
				}
			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DEBUG)
			Log.d(TAG, "channel=" + (mFirstChannelOfPage + 1) + " onCreateView()");

		// The inflated layout has to contain R.id.container, the view the child pager transactions
		// fill.
		View v = inflater.inflate(R.layout.main_activity, container, false);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		if (DEBUG)
			Log.d(TAG, "channel=" + (mFirstChannelOfPage + 1) + " onAttach()");
		super.onAttach(activity);

	}

	@Override
	public void onStart() {
		if (DEBUG)
			Log.d(TAG, "channel=" + (mFirstChannelOfPage + 1) + " onStart()");
		super.onStart();

	}

	@Override
	public void onResume() {
		if (DEBUG)
			Log.d(TAG, "channel=" + (mFirstChannelOfPage + 1) + " onResume()");
		super.onResume();

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Gestures reported by the pagers are only logged.
	 */
	@Override
	public void onGesture(int orientation) {
		if (DEBUG)
			Log.d(TAG, "onGesture(" + orientation + ")");
	}

	@Override
	public void onPause() {
		if (DEBUG)
			Log.d(TAG, "channel=" + (mFirstChannelOfPage + 1) + " onPause()");
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (DEBUG)
			Log.d(TAG, "channel=" + (mFirstChannelOfPage + 1) + " onDestroyView()");
		super.onDestroyView();

	}

	@Override
	public void onDetach() {
		if (DEBUG)
			Log.d(TAG, "channel=" + (mFirstChannelOfPage + 1) + " onDetach()");
		super.onDetach();

	}

	@Override
	public void onDestroy() {
		if (DEBUG)
			Log.d(TAG, "channel=" + (mFirstChannelOfPage + 1) + " onDestroy()");
		super.onDestroy();

		// Stops further network callbacks reaching this fragment before the channels are shut
		// down.
		PreviewBizImpl.unregisterIOTCListener(this);

		// 在线程中关闭各通道Video视频
		for (int i = 0; i < previewBizImplArray.length; i++) {
			final IPreviewBiz previewBiz = previewBizImplArray[i];
			// Each task captures its own preview object, so clearing previewBizImplArray below
			// does not affect the queued stopVideo calls.
			BaseBiz.executeSingle(new Runnable() {
				@Override
				public void run() {
					previewBiz.stopVideo();
				}
			});
		}
		// With the pagers cleared, the null checks in still-queued frame, refresh and alarm tasks
		// skip their work.
		mSingleViewPager = null;
		mGroupViewPager = null;
		previewBizImplArray = null;
		mFragmentTransaction = null;
		mFragmentManager = null;
	}

	/**
	 * 单分屏视频时间监听
	 */
	@Override
	public void onVideoFrameChangedListener(final int channel, VideoFrameType videoFrameType) {
		if (DEBUG)
			Log.d(TAG, "onVideoFrameChangedListener(" + channel + "," + videoFrameType + ")");
		// When isAudioDev is set the layout stays as it is and no listener is told.
		if(isAudioDev){
			return ;
		}
		this.mVideoFrameType = videoFrameType;
		if ("04.862".equals(mAccount.getDevType())) {
			// Aligns the page start down to a multiple of six, e.g. channel 8 gives 6. Otherwise
			// it aligns to a multiple of four, e.g. channel 5 gives 4.
			mFirstChannelOfPage = (int) Math.floor(channel * 1.0f / 6.0f) * 6;
		} else {
			mFirstChannelOfPage = (int) Math.floor((channel * 1.0f / 4.0f)) * 4;
		}
		if (DEBUG)
			Log.d(TAG, "onVideoFrameChangedListener() mFirstChannelOfPage=" + mFirstChannelOfPage);
		// Each change commits a new pager in place of the old one; SINGLE opens at the tapped
		// channel, GROUP at the page holding it, using the same page arithmetic as onCreate.
		if (this.mVideoFrameType == VideoFrameType.SINGLE) {
			mSingleViewPager = FragmentSingleViewPager.newInstance(mChannels, channel);
			mSingleViewPager.setmParentFragment(this);
			mSingleViewPager.setOnVideoPageChangeListener(this, mUnableScreenX);
			mSingleViewPager.setIndicatorViewPager(this);
			mSingleViewPager.setVideoPagerGestureListener(this);
			mSingleViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.container, mSingleViewPager);
			mFragmentTransaction.commit();

		} else if (this.mVideoFrameType == VideoFrameType.GROUP) {
			if ("04.862".equals(mAccount.getDevType())) {
				mGroupViewPager = FragmentgGroupViewPager_04_862.newInstance(
						(int) Math.ceil(mChannels * 1.0f / 6.0f),
						(int) Math.floor((channel * 1.0f / 6.0f)),
						mChannels % 6 == 0 ? -1 : (mChannels % 6));
			}else{
				mGroupViewPager = FragmentgGroupViewPager.newInstance(
						(int) Math.ceil(mChannels * 1.0f / 4.0f), (int) Math.floor((channel * 1.0f / 4.0f)),
						mChannels % 4 == 0 ? -1 : (mChannels % 4));
			}
			mGroupViewPager.setmParentFragment(this);
			mGroupViewPager.setOnVideoPageChangeListener(this);
			mGroupViewPager.setIndicatorViewPager(this);
			mGroupViewPager.setVideoPagerGestureListener(this, mUnableScreenX);
			mGroupViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.container, mGroupViewPager);
			mFragmentTransaction.commit();
		}
		// 在线程中切换当前页通道的码流,暂停其余通道
		for (int i = 0; i < mChannels; i++) {
			// In GROUP mode the page channels move to the phone stream and the rest pause; in
			// SINGLE mode only channel itself moves to the main stream. SINGLE compares against
			// channel, not mFirstChannelOfPage, which was aligned above.
			if (mVideoFrameType == VideoFrameType.GROUP) {
				final IPreviewBiz previewBiz = previewBizImplArray[i];
				if (("04.862".equals(mAccount.getDevType()) && i >= mFirstChannelOfPage && i < (mFirstChannelOfPage + 6))
						|| (i >= mFirstChannelOfPage &&  i < (mFirstChannelOfPage + 4))) {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.switchStream(StreamType.PHONE_STREAM_TYPE);
						}
					});
				} else {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.pause();
						}
					});
				}
			} else if (mVideoFrameType == VideoFrameType.SINGLE) {
				final IPreviewBiz previewBiz = previewBizImplArray[i];
				if (i == channel) {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE);
						}
					});
				} else {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.pause();
						}
					});
				}
			}
		}

		// The outer listener is told after the stream tasks are queued, and focus is set last, so
		// in GROUP mode the tapped channel is highlighted on the new page.
		if (onVideoFrameChangedListener != null) {
			onVideoFrameChangedListener.onVideoFrameChangedListener(channel, videoFrameType);
		}

		setmFocusChannel(channel);
	}

	// 音频数据进入回调
	@Override
	public void InputAudioData(int nChannel, byte[] mAudioBuffer, int nLen) {
		// Audio is dropped unless the channel is below mChannels, the array and its entry exist,
		// and it is the focused channel; with 4 channels and focus 2, channel 2 plays and channel
		// 3 is dropped.
		if (nChannel + 1 <= mChannels && previewBizImplArray != null
				&& previewBizImplArray[nChannel] != null && (nChannel == mFocusChannel)) {
			previewBizImplArray[nChannel].writeVoiceData(mAudioBuffer, nLen);
		}
	}

	// 视频帧回调
	@Override
	public void RealPlayRGBFrame(final int nChannel, final byte[] data, final int width, final int height) {
		// Frames outside 0 to mChannels minus 1 are dropped. The mode is read when the frame
		// arrives, but the pager is re-read and null-checked inside the task because onDestroy may
		// clear it first.
		if (nChannel >= 0 && nChannel < mChannels) {
			if (mVideoFrameType == VideoFrameType.SINGLE) {
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {
						if (mSingleViewPager != null) {
							mSingleViewPager.RealPlayRGBFrame(nChannel, data, width, height);
						}
					}
				});
			} else if (mVideoFrameType == VideoFrameType.GROUP) {
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {
						if (mGroupViewPager != null) {
							mGroupViewPager.RealPlayRGBFrame(nChannel, data, width, height);
						}
					}
				});
			}
		}
	}

	/**
	 * 设置分屏切换显示监听
	 * 
	 * @param onVideoFrameChangedListener
	 */
	public void setOnVideoFrameChangedListener(
			OnVideoFrameChangedListener onVideoFrameChangedListener) {
		this.onVideoFrameChangedListener = onVideoFrameChangedListener;
	}
	
	/**
	 * 控制分屏单屏切换的指针显示
	 * @param mIndicatorViewPager
	 */
	public void setIndicatorViewPager(IndicatorViewPager mIndicatorViewPager) {
		// The outer receiver; this fragment hands itself to the pagers as their IndicatorViewPager
		// and relays their calls to the one set here.
		this.mIndicatorViewPager = mIndicatorViewPager;
	}

	/**
	 * 设置手势开与关
	 * 
	 * @param isGesture
	 */
	public void setGesture(boolean isGesture) {
		// Applied only to the single pager and does nothing while mSingleViewPager is null.
		if (mSingleViewPager != null) {
			mSingleViewPager.setGesture(isGesture);
		}
	}

	public IPreviewBiz[] getPreviewBizImplArray() {
		// Returns the array itself, which is null after onDestroy.
		return previewBizImplArray;
	}

	/**
	 * 设置分屏切换播放视频的显示监听
	 * 
	 * @param onVideoPageChangeListener
	 */
	public void setOnVideoPageChangeListener(OnVideoPageChangeListener onVideoPageChangeListener) {
		this.onVideoPageChangeListener = onVideoPageChangeListener;
	}

	public VideoFrameType getmVideoFrameType() {
		return mVideoFrameType;
	}

	public int getFirstChannelOfPage() {
		return mFirstChannelOfPage;
	}
	
	public void setFirstChannelOfPage(int channel){
		// Reads mAccount, so it works only once onCreate has set it. Example: channel 7 gives 4,
		// or 6 for "04.862".
		if ("04.862".equals(mAccount.getDevType())) {
			mFirstChannelOfPage = (int) Math.floor(channel * 1.0f / 6.0f) * 6;
		}else{
			mFirstChannelOfPage = (int) Math.floor(channel * 1.0f / 4.0f) * 4;
		}
	}

	@Override
	public void onVideoPageChangeListener(VideoFrameType videoFrameType, final int channel) {
		if (DEBUG)
			Log.d(TAG, "onVideoPageChangeListener(" + videoFrameType + "," + channel + ")");

		// The channel is taken as the new page start as given, without alignment. The
		// visible-range check uses this fragment's mVideoFrameType, while the videoFrameType
		// argument is only passed on. Example at four per page: channel 4 moves channels 4 to 7 to
		// the phone stream and pauses the rest.
		mFirstChannelOfPage = channel;

		setmFocusChannel(mFirstChannelOfPage);

		for (int i = 0; i < mChannels; i++) {
			if (mVideoFrameType == VideoFrameType.GROUP) {
				final IPreviewBiz previewBiz = previewBizImplArray[i];
				if (("04.862".equals(mAccount.getDevType()) && i >= mFirstChannelOfPage && i < (mFirstChannelOfPage + 6))
						|| (i >= mFirstChannelOfPage && i < (mFirstChannelOfPage + 4))) {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.switchStream(StreamType.PHONE_STREAM_TYPE);
						}
					});
				} else {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.pause();
						}
					});
				}
			} else if (mVideoFrameType == VideoFrameType.SINGLE) {
				final IPreviewBiz previewBiz = previewBizImplArray[i];
				if (i == mFirstChannelOfPage) {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE);
						}
					});
				} else {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.pause();
						}
					});
				}
			}
		}

		if (onVideoPageChangeListener != null) {
			onVideoPageChangeListener.onVideoPageChangeListener(videoFrameType, channel);
		}
	}

	@Override
	public void onVideoFrameFocusListener(final int channel) {
		if (DEBUG)
			Log.v(TAG, "onVideoFrameFocusListener(" + channel + ")");
		if (DEBUG)
			Log.v(TAG, "onVideoFrameFocusListener mFirstChannelOfPage =" + mFirstChannelOfPage);
		// Taps outside the visible page are ignored: with page start 4 and four per page, channel
		// 6 takes focus and channel 9 does nothing.
		if (!(("04.862".equals(mAccount.getDevType()) && channel >= mFirstChannelOfPage
				&& channel < (mFirstChannelOfPage + 6)) || (channel >= mFirstChannelOfPage&&
				 channel < (mFirstChannelOfPage + 4)))) {
			return;
		}
		setmFocusChannel(channel);
	}

	/**
	 * 设置选中框
	 * 
	 * @param focusChannel
	 *            需要选中的通道
	 */
	public void setmFocusChannel(final int focusChannel) {
		if (DEBUG)
			Log.d(TAG, "setmFocusChannel(" + focusChannel + ")");
		// mFocusChannel changes at once, which InputAudioData checks; mChannels is copied now for
		// the loop.
		mFocusChannel = focusChannel;
		final int ch = mChannels;
		// The loop runs 100 ms later on mHandler's thread and reads mVideoFrameType and
		// mGroupViewPager as they are then; every channel but focusChannel has its frame colour
		// restored, so only one stays marked.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < ch; i++) {
					if (i == focusChannel) {
						setCheckedChannelFrameColor(i);
					} else {
						restoreCheckedChannelFrameColor(i);
					}
				}
			}
		}, 100);

		if (DEBUG)
			Log.d(TAG, "setmFocusChannel(void)");
	}

	public void setCheckedChannelFrameColor(final int channel) {
		if (mVideoFrameType == VideoFrameType.GROUP && mGroupViewPager != null) {
			// 单分屏显示不需此操作
			mGroupViewPager.setCheckedChannelFrameColor(channel);
		}
	}

	public void restoreCheckedChannelFrameColor(final int channel) {
		if (mVideoFrameType == VideoFrameType.GROUP && mGroupViewPager != null) {
			// 单分屏显示不需此操作
			mGroupViewPager.restoreCheckedChannelFrameColor(channel);
		}
	}

	/**
	 * Frame statistics are not used here; the method just returns 0.
	 */
	@Override
	public int receiveFrameData(int nChannel, int streamType, int frameCount, int byteUsed,
			int size, long lastUTCTime) {
		return 0;
	}

	@Override
	public int receiveSessionInfo(final int nChannel, int resultCode, String bContact) {
		if (DEBUG)
			Log.d(TAG, "receiveSessionInfo(" + nChannel + "," + resultCode + "," + bContact + ")");
		// 28: 空通道, 82: 无设备
		if (resultCode == 28 || resultCode == 82) {
			// The placeholder is stored in BitmapCache under nChannel even before the range check;
			// then the pager for the current mode is asked, in a queued task, to refresh that
			// channel.
			if (resultCode == 28) {
				BitmapCache.wirteBitmap(nChannel, new VideoView.LittleBitmap(mUnableBitmapBuff,
						mUnableBitmap.getWidth(), mUnableBitmap.getHeight()));
			} else if (resultCode == 82) {
				BitmapCache.wirteBitmap(nChannel, new VideoView.LittleBitmap(mNoDeviceBitmapBuff,
						mNoDeviceBitmap.getWidth(), mNoDeviceBitmap.getHeight()));
			}

			// 通道号越界判断
			if (nChannel >= 0 && nChannel < mChannels) {
				if (mVideoFrameType == VideoFrameType.SINGLE) {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							if (mSingleViewPager != null) {
								mSingleViewPager.onChannelUIRefresh(nChannel);
							}
						}
					});
				} else if (mVideoFrameType == VideoFrameType.GROUP) {
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							if (mGroupViewPager != null) {
								mGroupViewPager.onChannelUIRefresh(nChannel);
							}
						}
					});
				}
			}

		}

		// Any other result code is ignored, and the result is 0 in every case.
		return 0;
	}

	@Override
	public int receiveEventStatusInfo(int recTimeS, int recTimeE, int enableType) {
		return 0;
	}

	@Override
	public int receiveHearbeatInfo(int nChannel) {
		return 0;
	}

	@Override
	public int receivePlaybackInfo(String nChannel, int nChannel2, String CloudpackageId) {
		return 0;
	}

	@Override
	public int receiveParameter(String key, String value) {
		Log.d(TAG,"key="+key+"\nvalue="+value);
		// Only the SENDRECORDSTATUS key is acted on; its value is JSON parsed into
		// RecordStatusEntity, whose rev, res, mt and st become the main and sub status and type.
		if (key.compareTo("SENDRECORDSTATUS") == 0) {
			Gson gson = new Gson();
			RecordStatusEntity mRecordStatusEntity = gson.fromJson(value, RecordStatusEntity.class);
			revMainStatus = mRecordStatusEntity.getRev();
			revSubStatus = mRecordStatusEntity.getRes();
			revMainType = mRecordStatusEntity.getMt();
			revSubType = mRecordStatusEntity.getSt();
			// Storing the values in the fields first means pagers built later by
			// onVideoFrameChangedListener start with them too.
			setRevAlarmStatus(revMainStatus, revSubStatus, revMainType, revSubType);
			Log.d("receiveParameter", "revMainStatus=" + revMainStatus
					+ " revSubStatus=" + revSubStatus + " revMainType="
					+ revMainType + " revSubType=" + revSubType
					);
		}
		return 0;
	}

	/**
	 * The parameters shadow the fields of the same names; the status goes, in a queued task, to
	 * the pager for the current mode and is skipped if that pager is null.
	 */
	public void setRevAlarmStatus(final int revMainStatus, final int revSubStatus, final int revMainType, final int revSubType) {
		if (mVideoFrameType == VideoFrameType.SINGLE) {
			BaseBiz.executeSingle(new Runnable() {
				@Override
				public void run() {
					// 设置报警
					if (mSingleViewPager != null) {
						mSingleViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
					}
				}
			});
		} else if (mVideoFrameType == VideoFrameType.GROUP) {
			BaseBiz.executeSingle(new Runnable() {
				@Override
				public void run() {
					if (mGroupViewPager != null) {
						mGroupViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
					}
				}
			});
		}
	}
	
	
	/**
	 * The transparent data, IO, OBD, GPS, X6, acceleration, black box, playback, punch card,
	 * sensor and state callbacks below take no action and return 0.
	 */
	@Override
	public int receiveTransData(byte[] data, int length) {
		return 0;
	}

	@Override
	public int receiveIOStatusInfo(IOInfo[] ioInfos, AccInfo accInfo, PluseInfo pluseInfo) {
		return 0;
	}

	@Override
	public int receiveOBDInfo(OBDInfo obdInfo) {
		return 0;
	}

	@Override
	public int receiveGPSInfo(SimpleGPSInfo gpsInfo) {
		return 0;
	}

	@Override
	public int receiveX6Info(X6Info x6info) {
		return 0;
	}

	@Override
	public int receiveAccelerateInfo(AccelInfo accelInfo) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAccelFrame(int nChannel,
			BlackBoxAccelFrame[] blackBoxAccelFrame) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAlarmFrame(int nChannel,
			BlackBoxAlarmFrame[] blackBoxAlarmFrame) {
		return 0;
	}

	@Override
	public int receiveBlackBoxGpsFrame(int nChannel,
			BlackBoxGpsFrame[] blackBoxGpsFrame) {
		return 0;
	}

	@Override
	public int receiveBlackBoxStateFrame(int nChannel,
			BlackBoxStateFrame[] blackBoxStateFrame) {
		return 0;
	}

	@Override
	public int receivePBInfo(PBInfo arg0) {
		return 0;
	}

	@Override
	public int receivePunchCardInfo(PunchCardInfo punchCardInfo) {
		return 0;
	}

	@Override
	public int receiveSensorInfo(SensorInfo sensorInfo) {
		return 0;
	}

	@Override
	public int receiveStateInfo(StateInfo stateInfo) {
		return 0;
	}

	@Override
	public void setIndicatorViewPager(ViewPager viewPager) {
		// A pager reports its ViewPager here; it is passed on to the indicator set through the
		// other overload, if any.
		if (DEBUG)
			Log.d(TAG, "setIndicatorViewPager()");
		if(mIndicatorViewPager != null)
			mIndicatorViewPager.setIndicatorViewPager(viewPager);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Scroll events are relayed the same way and dropped while no outer indicator is set.
		if(mIndicatorViewPager != null)
		mIndicatorViewPager.onPageScrollStateChanged(arg0);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if(mIndicatorViewPager != null)
		mIndicatorViewPager.onPageScrolled(arg0, arg1, arg2);
	}

	@Override
	public void onPageSelected(int arg0) {
		if(mIndicatorViewPager != null)
		mIndicatorViewPager.onPageSelected(arg0);
	}
	
	/**
	 * The channel config, proxy message, upload and media task callbacks also ignore their data
	 * and return 0.
	 */
	@Override
	public int receiveChnConfigInfo(int nChannel,
			String[] chnConfigs) {
		return 0;
	}

	@Override
	public int receiveProxyMsgData(byte[] mProxyMsgByte, int nLen) {
		return 0;
	}

	@Override
	public int receiveUploadInfo(String nSerial) {
		return 0;
	}

	@Override
	public int receiveMediaTaskStop(String nMediaStop) {
		return 0;
	}
	
}
