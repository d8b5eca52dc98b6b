/*
 * Captures channel snapshots from the DVR into a directory through DvrNet and reports whether the
 * call returned 0. The singleton fetches MyApp and its DvrNet once, on the first getInstance call.
 * Both capture methods are synchronized, so captures through the instance never overlap.
 */
package com.prirotor.mdvr.direct.util;

import android.util.Log;

import com.dvr.net.DvrNet;
import com.prirotor.mdvr.direct.MyApp;

import java.io.File;

public class CaptureUtils {
	
	private static MyApp myApp;
	private static DvrNet mDvrNet;
	
	private static CaptureUtils mCaptureUtils;
	
	private CaptureUtils() {
		
	}
	
	public static CaptureUtils getInstance() {
		if (mCaptureUtils == null) {
			mCaptureUtils = new CaptureUtils();
			myApp = MyApp.newInstance();
			mDvrNet = myApp.getmDvrNet();
		}
		return mCaptureUtils;
	}
	
	public synchronized boolean captureAllChannel(String dirPath, int channelCount) {
		
		boolean isGetCaptureSuccess = false;
		
		File mFile = new File(dirPath);
		if(!mFile.exists()){
			mFile.mkdirs();
		}
		
		Log.e("captureAllChannel", "start");
		
		// The directory is emptied first, so after this capture it holds only the new images.
		FileUtils.deleteAllFiles(mFile);
		
		// bit mask selecting every channel from 0 to channelCount - 1
		int mBitValue = 0;
		
		// Sets bits 0 to channelCount - 1, e.g. 4 channels give 1 + 2 + 4 + 8 = 15.
		for (int i = 0; i < channelCount; i++) {
			int mValue = 1 << i;
			mBitValue = mBitValue + mValue;
		}
		
		try {
			Log.e("mBitValue", "mBitValue is " + mBitValue);
			int result = mDvrNet.GetCaptureFromRemote(0, 1, mBitValue, 1, 1, dirPath);
			if (result == 0) {
				isGetCaptureSuccess = true;
				Log.e("captureAllChannel", "end");
			}
		} catch (Exception e1) {
			Log.e("captureImage", e1.getMessage());
			Log.e("captureAllChannel", "end");
		}

		return isGetCaptureSuccess;
	}

	public synchronized boolean captureOneChannel(String dirPath,
			int currentChannel, int allChannel) {
		boolean isGetCaptureSuccess = false;

		File mFile = new File(dirPath);
		File[] mFiles = mFile.listFiles();

		// Channels are numbered from 1, and a channel above allChannel is clamped to the last
		// channel.
		if (currentChannel > allChannel) {
			currentChannel = allChannel;
		}

		if (mFiles != null && mFiles.length > 0) {
			for (File mFile2 : mFiles) {
				// Only this channel's earlier snapshots, whose names start with "CH_<channel>_",
				// are deleted; other channels' files stay.
				if (mFile2.getName().startsWith("CH_" + currentChannel + "_")) {
					mFile2.delete();
				}
			}
		}

		// The subtraction binds before the shift, so channel 3 gives 1 << 2 = 4.
		int mOneBitValue = 1 << currentChannel - 1;
		int result = mDvrNet.GetCaptureFromRemote(0, 1, mOneBitValue, 1, 1,
				dirPath);

		if (result == 0) {
			isGetCaptureSuccess = true;
		}
		return isGetCaptureSuccess;
	}

}
