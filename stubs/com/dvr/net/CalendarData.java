package com.dvr.net;

/**
 * Stand-in for the recorder SDK: one day of a month search that has recordings.
 */
public class CalendarData {
    public int nYear;
    public int nMonth;
    public int nDay;
    /** Record type bits found on the day, all channels together. */
    public int Property;
    /** Record type bits per channel, index = channel (bit 0 normal, bit 1 alarm, bit 6 locked). */
    public int[] nChannelState;
}
