/*
 * Serializable holder for a task: a user name, a time string, an int schedule, a finish flag, a
 * file path and two URL strings. It uses only getters and setters. Every field is a String, int or
 * boolean, so the whole object can be serialized and passed along as one value.
 */
package com.prirotor.mdvr.direct.entity;

import java.io.Serializable;

public class TaskInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	private String mainTainTime;

	public String getMainTainTime() {
		return mainTainTime;
	}

	public void setMainTainTime(String mainTainTime) {
		this.mainTainTime = mainTainTime;
	}

	/**
	 * A plain int with no range check here. The isFinish flag is stored separately and is never
	 * derived from schedule.
	 */
	private int schedule;
	public int getSchedule() {
		return schedule;
	}

	public void setSchedule(int schedule) {
		this.schedule = schedule;
	}

	private boolean isFinish;

	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	private String filePath;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Both URLs are stored exactly as given, with no format check, and stay null until set.
	 */
	private String mOneUrl;
	private String mTwoUrl;

	public String getmOneUrl() {
		return mOneUrl;
	}

	public void setmOneUrl(String mOneUrl) {
		this.mOneUrl = mOneUrl;
	}

	public String getmTwoUrl() {
		return mTwoUrl;
	}

	public void setmTwoUrl(String mTwoUrl) {
		this.mTwoUrl = mTwoUrl;
	}

}
