/*
 * Answers timeline queries by forwarding them to mDvrNet. File lists and video or black-box sizes
 * come straight from its calls, and the storage report comes back as JSON that Gson maps onto a
 * StorageInfoEntity.
 */
package com.garritix.timeline;

import android.util.Log;

import com.dvr.net.RemoteFileInfo;
import com.google.gson.Gson;

public class TimelineImpl implements ITimelineBiz
{
    private final static String TAG = "TimelineImpl";
    private final static boolean DEBUG = true;
    private final static Gson gson = new Gson();
    @Override
    public RemoteFileInfo[] queryFileList(int stream, int channel, String startTime, String endTime)
    {
        // The channel is logged in binary so its individual bits are visible; for example 5 logs
        // as "101".
        if(DEBUG) Log.d(TAG,"queryFileList(" + stream + "," + Integer.toBinaryString(channel)+"," + startTime + "," + endTime + ")");
        return mDvrNet.SearchVideoFileList(stream, channel, 3, startTime, endTime, 0);
    }
    
    @Override
    public StorageInfoEntity queryStorageInfo()
    {
        
        String json = mDvrNet.GetStorageInfo();
        if(DEBUG) Log.d(TAG,"queryStorageInfo() json = " + json);
        // When DEBUG is on, the JSON is parsed twice: once for this log and once for the return
        // value.
        if(DEBUG) Log.d(TAG,"queryStorageInfo() " + gson.fromJson(json, StorageInfoEntity.class));
        return gson.fromJson(json, StorageInfoEntity.class);
        
    }

    @Override
    public long queryVideoFileSize(int streamType,
            String startTime, String endTime,
            int channelBit)
    {        
        if(DEBUG) Log.d(TAG,"queryVideoFileSize(" + streamType + "," + startTime + "," + endTime + "," + channelBit +")");
        
        long[] VideoFileSize = new long[1];
        // The stream index becomes a single-bit mask: streamType 0 gives 1, 1 gives 2 and 2 gives
        // 4. The size is written into the one-element array, which acts as an out parameter.
        mDvrNet.GetFileSizeByTimeEx(0, (int)Math.pow(2, streamType),3, 1, startTime, endTime, channelBit, VideoFileSize);
        
        if(DEBUG) Log.d(TAG,"queryVideoFileSize(void)");
        
        return VideoFileSize[0];
    }

    @Override
    public long queryBlackBoxFileSize(int streamType, String startTime,
            String endTime,
            int channelBit)
    {
        if(DEBUG) Log.d(TAG,"queryBlackBoxFileSize(" + streamType + "," + startTime + "," + endTime + "," + channelBit +")");
        
        long[] blackBoxFileSize = new long[1];
        // Same call as queryVideoFileSize, except that the first argument is 1 instead of 0.
        mDvrNet.GetFileSizeByTimeEx(1, (int)Math.pow(2, streamType),3, 1, startTime, endTime, channelBit, blackBoxFileSize);
        
        if(DEBUG) Log.d(TAG,"queryBlackBoxFileSize(void)");
        
        return blackBoxFileSize[0];
    }

}
