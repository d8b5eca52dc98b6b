package com.dvr.net;

/**
 * Stand-in for the recorder SDK: one recorded file found by SearchVideoFileList.
 */
public class RemoteFileInfo {
    public int nChannel;
    public int nStreamType;
    /** Record type bit: 1 normal, 2 alarm. */
    public int nRecordType;
    /** yyyyMMddHHmmss */
    public String szStartTime;
    /** yyyyMMddHHmmss */
    public String szEndTime;
    public long nFileSize;
    public boolean bLocked;
}
