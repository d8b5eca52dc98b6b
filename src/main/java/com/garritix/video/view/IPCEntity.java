/*
 * Holds the two channel indexes of one camera. originalChannel has no setter and is the camera's
 * key in IPCManager, so a swap there changes only currentChannel. toString prints both values.
 */
package com.garritix.video.view;

/**
 * One IP camera as sent by the settings web page: the channel it was bound to when the page
 * sent it, and the channel it is bound to now. Both are zero-based indexes into the page's
 * remote device list.
 */
public class IPCEntity {

	private int originalChannel;
	private int currentChannel;

	public int getOriginalChannel() {
		return originalChannel;
	}

	public int getCurrentChannel() {
		return currentChannel;
	}

	public void setCurrentChannel(int currentChannel) {
		this.currentChannel = currentChannel;
	}

	@Override
	public String toString() {
		return "IPCEntity [originalChannel=" + originalChannel + ", currentChannel=" + currentChannel + "]";
	}
}
