/*
 * Gson maps ERRORCODE to an int and VERSIONINFO to the nested VersionInfoEntity, whose four
 * strings come from keys of the same names.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of GetDeviceVersion (versions running on the device) and of GetUpgradeSWVersion (versions
 * in the upgrade file). ERRORCODE is 0 when the versions could be read.
 */
public class DeviceVersionInfoEntity {

    /**
     * A reply without ERRORCODE also leaves 0 here, so 0 alone does not prove that VERSIONINFO is
     * present.
     */
    @SerializedName("ERRORCODE")
    private int errorCode;

    /**
     * Null when VERSIONINFO is missing, so check it before calling its getters.
     */
    @SerializedName("VERSIONINFO")
    private VersionInfoEntity versionInfoEntity;

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the parsed block itself, not a copy.
     */
    public VersionInfoEntity getVersionInfoEntity() {
        return versionInfoEntity;
    }

    @Override
    public String toString() {
        return "DeviceVersionInfoEntity [errorCode=" + errorCode + ", versionInfoEntity=" + versionInfoEntity + "]";
    }

    /**
     * Version strings of the firmware, the MCU, the CP4 chip and the Bluetooth module.
     */
    public static class VersionInfoEntity {

        /**
         * Each of the four fields stays null when its key is missing from VERSIONINFO.
         */
        @SerializedName("MANVERSION")
        private String manVersion;

        @SerializedName("MCU")
        private String mcu;

        @SerializedName("CP4")
        private String cp4;

        @SerializedName("BLUETOOTH")
        private String bluetooth;

        public String getManVersion() {
            return manVersion;
        }

        public String getMcu() {
            return mcu;
        }

        public String getCp4() {
            return cp4;
        }

        public String getBluetooth() {
            return bluetooth;
        }

        @Override
        public String toString() {
            return "VersionInfoEntity [manVersion=" + manVersion + ", mcu=" + mcu + ", cp4=" + cp4
                    + ", bluetooth=" + bluetooth + "]";
        }
    }
}
