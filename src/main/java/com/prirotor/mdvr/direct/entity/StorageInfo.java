package com.prirotor.mdvr.direct.entity;

import java.util.List;

public class StorageInfo {
	private int storNum;

	public int getStorNum() {
		return storNum;
	}

	public void setStorNum(int storNum) {
		this.storNum = storNum;
	}

	private List<PassRecord> passRecords;

	public List<PassRecord> getPassRecords() {
		return passRecords;
	}

	public void setPassRecords(List<PassRecord> passRecords) {
		this.passRecords = passRecords;
	}

	/**
	 * A null or empty list counts as normal. The first matching device returns false without
	 * checking the rest.
	 */
	public boolean isNormal() {
		if (null != passRecords) {
			for (PassRecord mPassRecord : passRecords) {
				// SD cards are ignored; any other device with severe damage or worse is abnormal
				if (mPassRecord.getHealthStatus() >= 2 && mPassRecord.getStorgeType() != 1) {
					return false;
				}
			}
		}

		return true;

	}
}
