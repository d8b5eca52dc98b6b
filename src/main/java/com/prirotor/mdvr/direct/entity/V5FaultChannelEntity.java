/*
 * Public fields read from M and B; the faulty channels are channelMask & channelBit, so M = 5 and
 * B = 6 give 4, which is bit 2 only.
 */
package com.prirotor.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Faulty channels: a channel is faulty when its bit is set in both channelMask (channels checked)
 * and channelBit (channels failing).
 */
public class V5FaultChannelEntity {

    @SerializedName("M")
    public int channelMask;

    @SerializedName("B")
    public int channelBit;

    @Override
    public String toString() {
        return "V5FaultChannelEntity [channelMask=" + channelMask + ", channelBit=" + channelBit + "]";
    }
}
