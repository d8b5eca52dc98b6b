/*
 * Holds one video channel's settings as plain int fields with accessors, and turns a resolution
 * code into a display label. quality starts at 1 while every other field starts at 0.
 * getResolutionString ignores the stored resolution field and converts only the code it is given.
 */
package com.prirotor.mdvr.direct.entity;

public class ChannelInfo {
	private int curChannel;
	private int recordLen;
	private int bitRate;
	private int fps;
	
	/**
	 * Defaults to 1 rather than 0, so a fresh instance reports quality 1 until setQuality is
	 * called.
	 */
	private int quality = 1;
	
	private int resolution;
	
	private int md ;
	
	
	
	private int type;
	
	private int prot;
	
	public int getCurChannel() {
		return curChannel;
	}
	public void setCurChannel(int curChannel) {
		this.curChannel = curChannel;
	}
	
	
	public int getRecordLen() {
		return recordLen;
	}
	public void setRecordLen(int recordLen) {
		this.recordLen = recordLen;
	}
	public int getBitRate() {
		return bitRate;
	}
	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}
	
	
	public int getFps() {
		return fps;
	}
	public void setFps(int fps) {
		this.fps = fps;
	}
	
	
	
	
	public int getQuality() {
		return quality;
	}
	public void setQuality(int quality) {
		this.quality = quality;
	}
	public int getResolution() {
		return resolution;
	}
	public void setResolution(int resolution) {
		this.resolution = resolution;
	}
	public int getMd() {
		return md;
	}
	public void setMd(int md) {
		this.md = md;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getProt() {
		return prot;
	}
	public void setProt(int prot) {
		this.prot = prot;
	}
	
	
	/**
	 * Maps codes 0 through 18 to labels through the switch and returns the chosen string. For
	 * example, getResolutionString(2) returns "D1".
	 */
	public String getResolutionString(int mResolution){
		
		String reStr = "";
		switch (mResolution) {
		case 0:
			reStr="CIF";
			break;
		case 1:
			reStr="HD1";
			break;
		case 2:
			reStr="D1";
			break;
		case 3:
			reStr="QCIF";
			break;
		case 4:
			reStr="QVGA";
			break;
		case 5:
			reStr="VGA";
			break;
		case 6:
			reStr="720P";
			break;
		case 7:
			reStr="1080P";
			break;
		case 8:
			reStr="3MP";
			break;
		case 9:
			reStr="5MP";
			break;
		case 10:
			reStr="WQCIF";
			break;
		case 11:
			reStr="WCIF";
			break;
		case 12:
			reStr="WHD1";
			break;
		case 13:
			reStr="WD1";
			break;
		case 14:
			reStr="960P";
			break;
		case 15:
			reStr="Q1080P";
			break;
		case 16:
			reStr="SVGA";
			break;
		case 17:
			reStr="XGA";
			break;
		case 18:
			reStr="4M";
			break;

		// Every code outside 0 to 18, negatives included, lands here. So getResolutionString(19)
		// and getResolutionString(-1) both return "1080P", the same label as code 7.
		default:
			reStr="1080P";
			break;
		}
		
		return reStr;
		
	}
	
	
}
