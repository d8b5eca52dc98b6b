/*
 * Describes one storage device through int codes for type, health and disk state, plus power
 * counters and two identifier strings. Three methods turn those codes into localized labels by
 * looking up string resources through an Activity. Each of them switches on its field and falls
 * back to a fixed resource for unlisted values, so an unknown code still yields a label. Each one
 * calls getResources on the Activity it is passed, so a null Activity throws NullPointerException.
 */
package com.prirotor.mdvr.direct.entity;

import android.app.Activity;

import com.ralvebex.mdvr.direct.R;

public class PassRecord {

	/**
	 * The public fields and the setters write the same state, so code may change a value either
	 * way.
	 */
	public int storgeType;// 存储介质类型：0：硬盘，1：SD卡，2：U盘，3：eSata, 4阵列设备，5：其他

	/**
	 * StorageInfo.isNormal treats a value of 2 or more as abnormal unless storgeType is 1.
	 * Renumbering these codes would change that check.
	 */
	public int healthStatus;// 存储设备健康状态：0,健康,1:轻度损坏，2:严重损坏,3:不可用 , 4:无效

	public int memeoryStatus;// 磁盘状态： 0无存储设备,1未格式化,2格式化中,3未挂载,4存储设备满，5存储设备正常,6录像中,7测试存储设备,8写故障。9分区介质不统一

	public int powerCount;// 上电次数

	public int powerTime;// 总上电时间

	public String storgeNum;// 编号

	public String storgeId;

	public int getHealthStatus() {
		return healthStatus;
	}

	public void setHealthStatus(int healthStatus) {
		this.healthStatus = healthStatus;
	}

	public int getMemeoryStatus() {
		return memeoryStatus;
	}

	public void setMemeoryStatus(int memeoryStatus) {
		this.memeoryStatus = memeoryStatus;
	}

	public int getPowerCount() {
		return powerCount;
	}

	public void setPowerCount(int powerCount) {
		this.powerCount = powerCount;
	}

	public int getPowerTime() {
		return powerTime;
	}

	public void setPowerTime(int powerTime) {
		this.powerTime = powerTime;
	}

	public String getStorgeId() {
		return storgeId;
	}

	public void setStorgeId(String storgeId) {
		this.storgeId = storgeId;
	}

	public String getStorgeNum() {
		return storgeNum;
	}

	public void setStorgeNum(String storgeNum) {
		this.storgeNum = storgeNum;
	}

	public int getStorgeType() {
		return storgeType;
	}

	public void setStorgeType(int storgeType) {
		this.storgeType = storgeType;
	}

	/**
	 * Overloads the int getStorgeType: that one returns the raw code, this one returns display
	 * text. Code 5 and every unlisted code map to operations_other, so storgeType 7 shows the same
	 * label as 5.
	 */
	public String getStorgeType(Activity mActivity) {
		String str = "";
		switch (storgeType) {
		case 0:
			str = mActivity.getResources().getString(R.string.hard_disk);
			break;
		case 1:
			str = mActivity.getResources().getString(R.string.operations_sd_card);
			break;
		case 2:
			str = mActivity.getResources().getString(R.string.operations_u_disk);
			break;
		case 3:
			str = mActivity.getResources().getString(R.string.operations_esate);
			break;
		case 4:
			str = mActivity.getResources().getString(R.string.operations_array_equipment);
			break;
		case 5:
			str = mActivity.getResources().getString(R.string.operations_other);
			break;

		default:
			str = mActivity.getResources().getString(R.string.operations_other);
			break;
		}
		return str;
	}

	/**
	 * Codes 0 through 9 each have their own resource. Any other value, such as -1 or 10, gets the
	 * opertaions_no_storage_device label that code 0 also uses.
	 */
	public String getStorgeStatus(Activity mActivity) {
		// The empty initial value is always replaced, because the default branch covers every
		// value not listed.
		String str = "";
		switch (memeoryStatus) {
		case 0:
			str = mActivity.getResources().getString(R.string.opertaions_no_storage_device);
			break;
		case 1:
			str = mActivity.getResources().getString(R.string.opertaions_unformatted);
			break;
		case 2:
			str = mActivity.getResources().getString(R.string.opertaions_faormatting);
			break;
		case 3:
			str = mActivity.getResources().getString(R.string.opertaions_not_mounted);
			break;
		case 4:
			str = mActivity.getResources().getString(R.string.opertaions_storage_device_full);
			break;
		case 5:
			str = mActivity.getResources().getString(R.string.opertaions_storage_device_normal);
			break;
		case 6:
			str = mActivity.getResources().getString(R.string.opertaions_recording);
			break;
		case 7:
			str = mActivity.getResources().getString(R.string.opertaions_test_storage_device);
			break;
		case 8:
			str = mActivity.getResources().getString(R.string.opertaions_write_error);
			break;
		case 9:
			str = mActivity.getResources().getString(R.string.opertaions_partition_error);
			break;

		default:
			str = mActivity.getResources().getString(R.string.opertaions_no_storage_device);
			break;
		}
		return str;
	}

	/**
	 * Code 4 and every unlisted value, such as 5 or -1, both return operations_invalid. Codes 0 to
	 * 3 each get a distinct label.
	 */
	public String getHealthStatus(Activity mActivity) {
		String str = "";
		switch (healthStatus) {
		case 0:
			str = mActivity.getResources().getString(R.string.operations_health);
			break;
		case 1:
			str = mActivity.getResources().getString(R.string.operations_mildly_damaged);
			break;
		case 2:
			str = mActivity.getResources().getString(R.string.operations_damaged_severely);
			break;
		case 3:
			str = mActivity.getResources().getString(R.string.operations_unavailable);
			break;
		case 4:
			str = mActivity.getResources().getString(R.string.operations_invalid);
			break;

		default:
			str = mActivity.getResources().getString(R.string.operations_invalid);
			break;
		}
		return str;
	}

}
