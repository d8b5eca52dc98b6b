/*
 * Keeps every camera in one static map, and every method is synchronized on IPCManager.class, so
 * all threads work on the same list. Cameras are added by original channel, looked up by current
 * channel and moved only through swapChannel. Calling queryByCurrentChannel from inside
 * swapChannel is fine because Java monitors are reentrant.
 */
package com.garritix.video.view;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide list of the IP cameras being rebound, keyed by original channel. The settings
 * web page fills it (from its JavaScript thread), the switch screen moves cameras between
 * channels, and the settings page reads the result back.
 */
public class IPCManager {

	/**
	 * Insertion order is kept, so queryAll and lookups follow the order in which cameras were
	 * first added, and re-adding an original channel keeps its old position.
	 */
	private static final Map<Integer, IPCEntity> sIPCMap = new LinkedHashMap<Integer, IPCEntity>();

	private IPCManager() {
	}

	/**
	 * Adds the camera, replacing one with the same original channel.
	 */
	public static synchronized void addIPC(IPCEntity entity) {
		if (entity != null) {
			sIPCMap.put(entity.getOriginalChannel(), entity);
		}
	}

	public static synchronized void removeAll() {
		sIPCMap.clear();
	}

	/**
	 * Returns a snapshot, so callers may iterate while the list is refilled.
	 */
	public static synchronized Collection<IPCEntity> queryAll() {
		// Only the list is copied; the IPCEntity objects are shared, so a later swap still changes
		// the entries in a returned snapshot.
		return new ArrayList<IPCEntity>(sIPCMap.values());
	}

	/**
	 * Returns the camera now bound to the channel, or null when the channel has none.
	 */
	public static synchronized IPCEntity queryByCurrentChannel(int channel) {
		// A linear scan; when two cameras share a current channel, the one added first wins.
		for (IPCEntity entity : sIPCMap.values()) {
			if (entity.getCurrentChannel() == channel) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * Swaps the cameras bound to two channels. A camera moved onto an empty channel just moves.
	 */
	public static synchronized void swapChannel(int from, int to) {
		// Both lookups run before either change, because once fromEntity is moved to `to` a second
		// lookup would find it again. Example: A on 0 and B on 2, swapChannel(0, 2) leaves A on 2
		// and B on 0; from == to changes nothing.
		IPCEntity fromEntity = queryByCurrentChannel(from);
		IPCEntity toEntity = queryByCurrentChannel(to);
		if (fromEntity != null) {
			fromEntity.setCurrentChannel(to);
		}
		if (toEntity != null) {
			toEntity.setCurrentChannel(from);
		}
	}
}
