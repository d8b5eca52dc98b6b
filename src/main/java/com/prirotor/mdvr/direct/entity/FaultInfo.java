/*
 * Plain holder for one fault record: a time, fcm, ffm, snString, sName and an int serialException.
 * It also has a flag and a list of further FaultInfo objects, so instances can nest. Most fields
 * are public, so they can be set directly as well as through the setters.
 */
package com.prirotor.mdvr.direct.entity;

import java.util.List;

public class FaultInfo {
	/**
	 * Starts false and is read and written only through isHashFault and setHashFault.
	 */
	private boolean isHashFault;

	public String faultTime;

	public String fcm;

	public String ffm;

	public String getFaultTime() {
		return faultTime;
	}

	public void setFaultTime(String faultTime) {
		this.faultTime = faultTime;
	}

	public String getFcm() {
		return fcm;
	}

	public void setFcm(String fcm) {
		this.fcm = fcm;
	}

	public String getFfm() {
		return ffm;
	}

	public void setFfm(String ffm) {
		this.ffm = ffm;
	}

	public String snString;

	public String getSnString() {
		return snString;
	}

	public void setSnString(String snString) {
		this.snString = snString;
	}

	public String sName;

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public int serialException;

	public int getSerialException() {
		return serialException;
	}

	public void setSerialException(int serialException) {
		this.serialException = serialException;
	}

	/**
	 * Null until set. The setter stores the caller's list reference, so later changes the caller
	 * makes to that list show up here.
	 */
	private List<FaultInfo> faultInfosList;

	public List<FaultInfo> getFaultInfosList() {
		return faultInfosList;
	}

	public void setFaultInfosList(List<FaultInfo> faultInfosList) {
		this.faultInfosList = faultInfosList;
	}

	public boolean isHashFault() {
		return isHashFault;
	}

	public void setHashFault(boolean isHashFault) {
		this.isHashFault = isHashFault;
	}

}
