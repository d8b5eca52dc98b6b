/*
 * Gson model of a storage query reply. It holds a count, several per-card arrays under upper-case
 * JSON keys, and an error cause and code. There are only getters, so values arrive through Gson or
 * Java deserialization. Nothing here checks that the array lengths agree with STORAGECOUNT, or
 * with each other.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class StorageInfoEntity implements Serializable{

	/**
	 * A fixed serialVersionUID lets instances serialized before a compatible field change still
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	
	/**
	 * Read separately from the arrays below. A reply whose count and array lengths differ is kept
	 * as received.
	 */
	@SerializedName("STORAGECOUNT")
	private int strorageCount;
	
	@SerializedName("STORAGEINDEX")
	private int[]  strorageIndex;//存储卡编号
	
	@SerializedName("STORAGELASTSIZE")
	private double[] storageLastSize;//存储卡剩余容量
	
	
	@SerializedName("STORAGESTATUS")
	private int[] storageStatus;//存储卡状态
	
	@SerializedName("STORAGETOTALSIZE")
	private double[]  storageTotalSize;//存储卡总大小
	
	
	@SerializedName("STORAGETYPE")
	private int[] storageType;//存储卡类型
	
	@SerializedName("STORAGEUNIT")
	private int[] storageUnit;//存储卡容量单位
	
	@SerializedName("ERRORCAUSE")
	private String  errorCause;//出错的原因
	
	@SerializedName("ERRORCODE")
	private int errorCode;//出错码
	
	
	/**
	 * Has a getter but is left out of toString, so it never appears in logged output.
	 */
	@SerializedName("STORAGEPOSITION")
	private int[] storagePosition;


	public int[] getStoragePosition() {
		return storagePosition;
	}





	public String getErrorCause() {
		return errorCause;
	}





	public int getErrorCode() {
		return errorCode;
	}





	public int getStrorageCount() {
		return strorageCount;
	}





	public int[] getStrorageIndex() {
		return strorageIndex;
	}





	public double[] getStorageLastSize() {
		return storageLastSize;
	}





	public int[] getStorageStatus() {
		return storageStatus;
	}





	public double[] getStorageTotalSize() {
		return storageTotalSize;
	}





	public int[] getStorageType() {
		return storageType;
	}





	public int[] getStorageUnit() {
		return storageUnit;
	}





	/**
	 * The label for storageLastSize is printed as "stroageLastSize". Search logs for that
	 * spelling.
	 */
	@Override
	public String toString() {
		return "StorageInfoEntity [errorCause=" + errorCause + ", errorCode="
				+ errorCode + ", strorageCount=" + strorageCount
				+ ", strorageIndex=" + Arrays.toString(strorageIndex)
				+ ", stroageLastSize=" + Arrays.toString(storageLastSize)
				+ ", storageStatus=" + Arrays.toString(storageStatus)
				+ ", storageTotalSize=" + Arrays.toString(storageTotalSize)
				+ ", storageType=" + Arrays.toString(storageType)
				+ ", storageUnit=" + Arrays.toString(storageUnit) + "]";
	}


	
	
	
	
	
}
