/*
 * Runs live preview for one channel. playVideo makes an AVStream if none is held, opens it and
 * attaches the video and audio callbacks. It then hands the stream to the inherited mDvrNet,
 * starts the real-time feed for the current stream type and starts the AuTrack player. stopVideo
 * detaches and closes these and drops the stream. The isPlay flag makes a repeated start or stop
 * do nothing. Mute, pause, stream switching, snapshot and alive volume act on the same channel
 * through mDvrNet, the stream or the track.
 */
package com.garritix.video.view;

import android.util.Log;

import com.dvr.avstream.AVStream;
import com.dvr.avstream.AuTrack;
import com.dvr.avstream.AudioTrackInterface;
import com.dvr.avstream.RealPlayInterface;

public class PreviewBizImpl extends BaseBiz implements IPreviewBiz{
	private static final String TAG = "PreviewBizImpl";
	public static final int sampleRateInHz_44 = 44100;
	public static final int sampleRateInHz_8 = 8000;
	
	private static boolean DEBUG = true;
	
	/**
	 * True from the end of a playVideo until the next stopVideo; both methods test it first, so
	 * calling either twice in a row changes nothing.
	 */
	private boolean isPlay;
	private int mChannel;
	
	private StreamType mStreamType;
	private RealPlayInterface mMyCallInterface;
	private AudioTrackInterface mMyAudioTrackInterface;
	private AVStream mAvstream;
	private AuTrack mAuTrack; //播放声音
	/**
	 * Starts false, so the first playVideo turns sound on; setMute stores it so each later
	 * playVideo honours it.
	 */
	private boolean mIsMute; //是否静音
	private int sampleRateInHz;
	
	/**
	 * mDvrNet is not set here; playVideo uses it without a null check, so it must be non-null
	 * before playback starts.
	 */
	public PreviewBizImpl(int channel, StreamType streamType, RealPlayInterface mMyCallInterface, 
			AudioTrackInterface mMyAudioTrackInterface, int sampleRateInHz) {
		super();
		this.mChannel = channel;
		this.mStreamType = streamType;
		this.mMyCallInterface = mMyCallInterface;
		this.mMyAudioTrackInterface = mMyAudioTrackInterface;
		
		mAvstream = new AVStream();
		mAuTrack = new AuTrack(sampleRateInHz);
		this.sampleRateInHz = sampleRateInHz;
	}

	@Override
	public void playVideo() {
		if(DEBUG) {Log.d(TAG, mChannel + " playVideo()" + " mIsMute=" + mIsMute);}
		if(!isPlay) {
			// stopVideo drops the stream, so a restart makes a new one.
			if (mAvstream == null) {
				mAvstream = new AVStream();
			}
			// The stream is opened, started and given its callbacks before StartRealAv, so it is
			// fully set up before the channel starts.
			mAvstream.GetHandle(mChannel);
			mAvstream.StartPlay();
			
			//设置回调接口
			mAvstream.SetVideoInterface(mMyCallInterface);
			mAvstream.SetAudioInterface(mMyAudioTrackInterface);
			
			//打开音视频数据开关
			mDvrNet.SetAVStream(mChannel, mAvstream);
			// 开始实时通道
			mDvrNet.StartRealAv(mChannel, mStreamType.get());
			
			//开启音频通道
			mAuTrack.SwitchChannels(mChannel); //开启声音通道(必须)
			mAuTrack.mPlayer.play();
			// openVoice only clears the track's mute; when mIsMute is true the mute left by
			// setMute stays in force.
			if(!mIsMute) {openVoice();} //未静音时打开声音
			
			isPlay = true;
			if(DEBUG) {Log.d(TAG, mChannel + " playVideo(void) " + "channel=" + mChannel);}
		}
			
	}

	@Override
	public void stopVideo() {
		if(DEBUG) {Log.d(TAG, mChannel + " stopVideo() " + "channel=" + mChannel);}
		if(isPlay) {
			// Cleared before teardown, so a second stopVideo returns at once.
			isPlay = false;
			
			// 关闭音视频数据开关
			if (mDvrNet != null) {
				// The stream is detached from mDvrNet before it is closed below.
				mDvrNet.SetAVStream(mChannel, null);
				// 停止实时通道
				mDvrNet.StopRealAv(mChannel);
			}
			
			//清除回调并释放
			if (mAvstream != null) {
				mAvstream.SetVideoInterface(null);
				mAvstream.SetAudioInterface(null);
				mAvstream.StopPlay();
				mAvstream.CloseHandle();
				// After stopping, this object holds no stream until playVideo makes one.
				mAvstream = null;
			}
			//关闭声音，必须关闭不然声音一直在播
			mAuTrack.mPlayer.Stop();
			
			if(DEBUG) {Log.d(TAG, mChannel + " stopVideo(void) " + "channel=" + mChannel);}
		}
	}
	
	/**
	 * 打开声音
	 */
	@Override
	public void openVoice() {
		if(DEBUG) {Log.d(TAG, mChannel + " openVoice()");}
		mAuTrack.SetMute(false);
	}
	
	/**
	 * 写音频数据
	 * @param data
	 * @param dataLen
	 */
	@Override
	public void writeVoiceData(byte[] data, int dataLen) {
		// Feeds the track without checking isPlay or mIsMute; the track's own mute decides whether
		// the data is heard.
		mAuTrack.InputAudioData(mChannel, data, dataLen);
	}
	
	/**
	 * 关闭声音
	 */
	@Override
	public void closeVoice() {
		if(DEBUG) {Log.d(TAG, mChannel + " closeVoice()");}
		mAuTrack.SetMute(true);
	}

	@Override
	public void setMute(boolean isMute) {
		if(DEBUG) {Log.d(TAG, mChannel + " setMute(" + isMute + ")");}
		// Unlike openVoice and closeVoice, this records the state as well, so a later playVideo
		// reapplies it.
		mIsMute = isMute;
		if(mAuTrack != null) {mAuTrack.SetMute(isMute);}
	}

	@Override
	public void setLight(int light) {
		
	}

	@Override
	public int getLight() {
		return 0;
	}

	@Override
	public void setColority(int colority) {
		
	}

	@Override
	public int getColotiry() {
		return 0;
	}

	@Override
	public void setSaturation(int saturation) {
		
	}

	@Override
	public int getSaturation() {
		return 0;
	}

	@Override
	public void setContrast(int contrast) {
		
	}

	@Override
	public int getContrast() {
		return 0;
	}

	/**
	 * 暂停实时通道
	 */
	@Override
	public void pause() {
		if(DEBUG) {Log.d(TAG, mChannel + " pause()");}
		// Uses the current stream type with control code 2; switchStream uses codes 1 and 3 in the
		// same call.
		mDvrNet.RealPlayControl(mChannel, mStreamType.get(), 2);
	}

	/**
	 *	切换码控
	 *  @param stream 码控
	 */
	@Override
	public void switchStream(StreamType stream) {
		if(DEBUG) {Log.d(TAG, mChannel + " switchStream()");}
		// Compared by reference. For the same type, code 1 is sent with it unchanged. Otherwise
		// the new type is stored first, so later pause and playVideo calls use it, and then code 3
		// is sent.
		if(stream == mStreamType) {
			mDvrNet.RealPlayControl(mChannel, stream.get(), 1);
		} else {
			mStreamType = stream;
			mDvrNet.RealPlayControl(mChannel, stream.get(), 3);
		}
	}

	/**
	 * 抓拍
	 */
	@Override
	public int getCaptureSnapshot(String saveFullName) {
		// A stopped preview has no stream and no picture: the stream's failure code.
		if (mAvstream == null) {
			return -1;
		}
		return mAvstream.Capture(saveFullName);
	}

	@Override
	public int setAliveVolume() {
		// Returns mDvrNet's result for this channel, with 48 passed as given.
		return mDvrNet.SetAliveVolume(mChannel, 48);
	}
	
}
