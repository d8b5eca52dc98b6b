/*
 * Holds a fault list, a RecordInfo, a StorageInfo and a mainTainLastTime string. Each setter
 * stores the reference it is given, and every field is null until set.
 */
package com.prirotor.mdvr.direct.entity;

import java.util.List;

public class MainTainInfo {

	private List<FaultInfo> faultInfos;

	public List<FaultInfo> getFaultInfos() {
		return faultInfos;
	}

	public void setFaultInfos(List<FaultInfo> faultInfos) {
		this.faultInfos = faultInfos;
	}

	private RecordInfo recordInfo;

	public RecordInfo getRecordInfo() {
		return recordInfo;
	}

	public void setRecordInfo(RecordInfo recordInfo) {
		this.recordInfo = recordInfo;
	}

	/**
	 * Kept as a String, so no date parsing or validation happens in this class.
	 */
	private String mainTainLastTime;

	public String getMainTainLastTime() {
		return mainTainLastTime;
	}

	public void setMainTainLastTime(String mainTainLastTime) {
		this.mainTainLastTime = mainTainLastTime;
	}

	private StorageInfo storageInfo;

	public StorageInfo getStorageInfo() {
		return storageInfo;
	}

	public void setStorageInfo(StorageInfo storageInfo) {
		this.storageInfo = storageInfo;
	}

}
