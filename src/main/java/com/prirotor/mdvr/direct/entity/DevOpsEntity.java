/*
 * Gson model of a device operations report, where each field binds to a short JSON key through
 * @SerializedName. Deserialization fills the nested entity objects straight from keys such as
 * "BI", "S" or "4G". A key missing from the JSON leaves its field null, or 0.0 for the voltage
 * float. Accessors only read or replace references. toString renders every field and prints the
 * storage array element by element.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class DevOpsEntity {
    /**
     * Gson matches these key strings exactly. Renaming a Java field keeps the binding, but editing
     * a SerializedName string stops the matching JSON value from being read.
     */
    @SerializedName("BI")
    private BaseInfoEntity mBaseInfoEntity;
    @SerializedName("BD")
    private BDStateEntity mBDStateEntity;
    /**
     * "S" is a JSON array, giving one element per entry in the payload. It stays null when the key
     * is absent, so callers must check before iterating.
     */
    @SerializedName("S")
    private StorageStateEntity[] mStorageStateEntities;
    @SerializedName("SWI")
    private SoftwareInfoEntity mSoftwareInfoEntity;
    /**
     * "V" is a bare number rather than an object. When the key is absent it defaults to 0.0, which
     * looks the same as a reported zero.
     */
    @SerializedName("V")
    private float mVoltageState;
    @SerializedName("T")
    private TemperatureStateEntity mTemperatureStateEntity;
    @SerializedName("R")
    private RecordSateEntity mRecordSateEntity;
    @SerializedName("GPS")
    private GpsStateEntity mGpsStateEntity;
    @SerializedName("WIFI")
    private WifiStateEntity mWifiStateEntity;
    /**
     * "3G" and "4G" share the ThreeGEntity type, so both carry the same keys. getThreeGEntity
     * reads the "3G" object and get4GEntity reads the "4G" one.
     */
    @SerializedName("3G")
    private ThreeGEntity mThreeGEntity;
    @SerializedName("4G")
    private ThreeGEntity m4GEntity;
    @SerializedName("BT")
    private BluetoothEntity mBluetoothEntity;
    @SerializedName("UPS")
    private UPSStateEntity mUpsStateEntity;
    @SerializedName("SERIAL")
    private SerialEntity mSerialEntity;


    /**
     * Gson fills fields by reflection, so the mixed "getm..." and "get..." accessor names have no
     * effect on parsing.
     */
    public BluetoothEntity getmBluetoothEntity() {
        return mBluetoothEntity;
    }

    public void setmBluetoothEntity(BluetoothEntity mBluetoothEntity) {
        this.mBluetoothEntity = mBluetoothEntity;
    }

    public UPSStateEntity getmUpsStateEntity() {
        return mUpsStateEntity;
    }

    public void setmUpsStateEntity(UPSStateEntity mUpsStateEntity) {
        this.mUpsStateEntity = mUpsStateEntity;
    }

    public SerialEntity getmSerialEntity() {
        return mSerialEntity;
    }

    public void setmSerialEntity(SerialEntity mSerialEntity) {
        this.mSerialEntity = mSerialEntity;
    }

    public ThreeGEntity getThreeGEntity() {
        return mThreeGEntity;
    }

    public void setThreeGEntity(ThreeGEntity mThreeGEntity) {
        this.mThreeGEntity = mThreeGEntity;
    }

    public BaseInfoEntity getBaseInfoEntity() {
        return mBaseInfoEntity;
    }

    public void setBaseInfoEntity(BaseInfoEntity mBaseInfoEntity) {
        this.mBaseInfoEntity = mBaseInfoEntity;
    }

    public GpsStateEntity getGpsStateEntity() {
        return mGpsStateEntity;
    }

    public void setGpsStateEntity(GpsStateEntity mGpsStateEntity) {
        this.mGpsStateEntity = mGpsStateEntity;
    }

    public BDStateEntity getBDStateEntity() {
        return mBDStateEntity;
    }

    public void setBDStateEntity(BDStateEntity mBDStateEntity) {
        this.mBDStateEntity = mBDStateEntity;
    }

    /**
     * Pairs with setRecordSateEntity. Both touch the field bound to "R" even though their prefixes
     * differ.
     */
    public RecordSateEntity getmRecordSateEntity() {
        return mRecordSateEntity;
    }

    public void setRecordSateEntity(RecordSateEntity mRecordSateEntity) {
        this.mRecordSateEntity = mRecordSateEntity;
    }

    /**
     * Returns the stored array itself, so writing into it changes this object's state.
     */
    public StorageStateEntity[] getStorageStateEntities() {
        return mStorageStateEntities;
    }

    public void setmStorageStateEntities(StorageStateEntity[] mStorageStateEntities) {
        this.mStorageStateEntities = mStorageStateEntities;
    }

    public SoftwareInfoEntity getSoftwareInfoEntity() {
        return mSoftwareInfoEntity;
    }

    public void setSoftwareInfoEntity(SoftwareInfoEntity mSoftwareInfoEntity) {
        this.mSoftwareInfoEntity = mSoftwareInfoEntity;
    }

    public TemperatureStateEntity getTemperatureStateEntity() {
        return mTemperatureStateEntity;
    }

    public void setTemperatureStateEntity(TemperatureStateEntity mTemperatureStateEntity) {
        this.mTemperatureStateEntity = mTemperatureStateEntity;
    }

    public float getVoltageState() {
        return mVoltageState;
    }

    public void setVoltageState(float mVoltageState) {
        this.mVoltageState = mVoltageState;
    }

    public WifiStateEntity getWifiStateEntity() {
        return mWifiStateEntity;
    }

    public void setWifiStateEntity(WifiStateEntity mWifiStateEntity) {
        this.mWifiStateEntity = mWifiStateEntity;
    }

    public ThreeGEntity get4GEntity() {
        return m4GEntity;
    }

    public void set4GEntity(ThreeGEntity m4GEntity) {
        this.m4GEntity = m4GEntity;
    }

    /**
     * Nested objects print through their own toString, and null fields print as "null".
     * Arrays.toString also prints "null" for a missing storage array.
     */
    @Override
    public String toString() {
        return "DevOpsEntity [mThreeGEntity=" + mThreeGEntity +
                ", mBaseInfoEntity=" + mBaseInfoEntity +
                ", mGpsStateEntity=" + mGpsStateEntity +
                ", mBDStateEntity=" + mBDStateEntity +
                ", mRecordSateEntity=" + mRecordSateEntity +
                ", mStorageStateEntities=" + Arrays.toString(mStorageStateEntities) +
                ", mSoftwareInfoEntity=" + mSoftwareInfoEntity +
                ", mTemperatureStateEntity=" + mTemperatureStateEntity +
                ", mVoltageState=" + mVoltageState +
                ", mWifiStateEntity=" + mWifiStateEntity +
                ", m4GEntity=" + m4GEntity +
                ", mBluetoothEntity=" + mBluetoothEntity +
                ", mUpsStateEntity=" + mUpsStateEntity +
                ", mSerialEntity=" + mSerialEntity +
                "]";
    }
}
