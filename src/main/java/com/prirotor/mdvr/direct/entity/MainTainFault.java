/*
 * Bundles a fault list, a record-normal flag, StorageInfo, RecordInfo and a verify flag behind
 * plain getters and setters. Both flags start false and the object fields start null, so a fresh
 * instance reports neither normal recording nor verified.
 */
package com.prirotor.mdvr.direct.entity;

import java.util.List;

public class MainTainFault {

	private List<FaultInfo> faultInfos;

	public List<FaultInfo> getFaultInfos() {
		return faultInfos;
	}

	public void setFaultInfos(List<FaultInfo> faultInfos) {
		this.faultInfos = faultInfos;
	}

	private boolean isRecordNormal;

	public boolean isRecordNormal() {
		return isRecordNormal;
	}

	public void setRecordNormal(boolean isRecordNormal) {
		this.isRecordNormal = isRecordNormal;
	}

	private StorageInfo storageInfo;

	public StorageInfo getStorageInfo() {
		return storageInfo;
	}

	public void setStorageInfo(StorageInfo storageInfo) {
		this.storageInfo = storageInfo;
	}

	private RecordInfo recordInfo;

	public RecordInfo getRecordInfo() {
		return recordInfo;
	}

	public void setRecordInfo(RecordInfo recordInfo) {
		this.recordInfo = recordInfo;
	}

	/**
	 * The explicit false matches the Java default, so removing the initializer would not change
	 * behaviour.
	 */
	private boolean isVerify = false;

	public boolean isVerify() {
		return isVerify;
	}

	public void setVerify(boolean isVerify) {
		this.isVerify = isVerify;
	}

}
