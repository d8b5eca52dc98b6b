/*
 * Gson model of a cellular module's state, which DevOpsEntity uses for both its "3G" and "4G"
 * keys. Four fields have setters. imei, nt, nm, sim, si and st have only getters, so they are
 * filled only by deserialization and keep 0 or null when their key is missing.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

public class ThreeGEntity {
	//3g模块相关
	@SerializedName("SS")
    
	private int simCardStatus; 
	/**
	 * The JSON keys differ from the field names, so the annotation must stay with its field when
	 * the field is renamed or moved.
	 */
	@SerializedName("BS")
	private int dialStatus;
	@SerializedName("SVER")
	private String versioninfo;
	@SerializedName("IP")
	private String ipAddress;
	
	public String getVersioninfo() {
		return versioninfo;
	}

	public void setVersioninfo(String versioninfo) {
		this.versioninfo = versioninfo;
	}

	


	/**
	 * Like the five fields after it, imei has no setter, so Gson is the only thing in this class
	 * that fills it.
	 */
	@SerializedName("IMEI")
	private String imei;
    
    @SerializedName("NT")
	private int nt; 
    @SerializedName("NM")
	private int nm; 
    
    @SerializedName("SIM")
	private String sim; 
    @SerializedName("SI")
	private int si;
    @SerializedName("ST")
	private int st;
	
	public String getImei() {
		return imei;
	}

	public int getNt() {
		return nt;
	}

	public int getNm() {
		return nm;
	}

	public String getSim() {
		return sim;
	}

	public int getSi() {
		return si;
	}

	public int getSt() {
		return st;
	}
    

	public int getSimCardStatus() {
		return simCardStatus;
	}

	public void setSimCardStatus(int simCardStatus) {
		this.simCardStatus = simCardStatus;
	}

	public int getDialStatus() {
		return dialStatus;
	}

	public void setDialStatus(int dialStatus) {
		this.dialStatus = dialStatus;
	}
	

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Prints fields in a different order from their declarations. Null strings print as "null".
	 */
	@Override
	public String toString() {
		return "ThreeGEntity [imei=" + imei + ", nt=" + nt + ", nm=" + nm
				+ ", sim=" + sim + ", si=" + si + ", st=" + st
				+ ", simCardStatus=" + simCardStatus + ", dialStatus="
				+ dialStatus + ", versioninfo=" + versioninfo + ", ipAddress="
				+ ipAddress + "]";
	}


    
	
	
}
