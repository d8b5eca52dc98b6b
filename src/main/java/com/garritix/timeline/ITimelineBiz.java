package com.garritix.timeline;

import com.dvr.net.RemoteFileInfo;
import com.garritix.video.view.IBaseBiz;

/**
 * Queries behind the playback page's file list and exports.
 */
public interface ITimelineBiz extends IBaseBiz {

    /**
     * Lists the recorded files.
     * @param stream 码流类型
     * @param channel 通道掩码
     * @param startTime yyyyMMddHHmmss
     * @param endTime yyyyMMddHHmmss
     */
    RemoteFileInfo[] queryFileList(int stream, int channel, String startTime, String endTime);

    /** The device's storage, read from its JSON reply. */
    StorageInfoEntity queryStorageInfo();

    /** Bytes a video export of the span would write. */
    long queryVideoFileSize(int streamType, String startTime, String endTime, int channelBit);

    /** Bytes a black box export of the span would write. */
    long queryBlackBoxFileSize(int streamType, String startTime, String endTime, int channelBit);
}
