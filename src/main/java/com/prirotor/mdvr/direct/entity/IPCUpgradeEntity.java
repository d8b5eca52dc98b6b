/*
 * Plain bean without Gson keys; every field starts at 0, false or null and changes only through
 * its setter.
 */
package com.prirotor.mdvr.direct.entity;

/**
 * One row of the IP camera upgrade list: the channel, its current version, whether the user
 * ticked it, and the result of its upgrade.
 */
public class IPCUpgradeEntity {

    /** Zero-based channel. */
    private int channel;
    /**
     * Null until setCurrentVerison is called.
     */
    private String currentVerison;
    /**
     * False on a new entity, so a channel stays unticked until setChecked(true).
     */
    private boolean checked;
    /** Result text of the upgrade; null until there is one. */
    private String description;
    /**
     * Starts at 0, which ErrorCode treats as SUCCESS, so read it together with description, which
     * stays null until there is a result.
     */
    private int errorCode;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getCurrentVerison() {
        return currentVerison;
    }

    public void setCurrentVerison(String currentVerison) {
        this.currentVerison = currentVerison;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "IPCUpgradeEntity [channel=" + channel + ", currentVerison=" + currentVerison + ", checked=" + checked
                + ", description=" + description + ", errorCode=" + errorCode + "]";
    }
}
