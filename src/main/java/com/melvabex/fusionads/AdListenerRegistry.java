package com.melvabex.fusionads;

import com.android.volley.g;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告事件监听器注册表
 */
public final class AdListenerRegistry {

	/**
	 * One shared registry, with every access synchronized on this instance.
	 */
	public static final AdListenerRegistry instance = new AdListenerRegistry();

	private Map<Integer, g.a> loadListeners = new HashMap<Integer, g.a>();
	private Map<Integer, g.a> showListeners = new HashMap<Integer, g.a>();

	/**
	 * Returns null when no listener is stored for pid.
	 */
	public final synchronized g.a getLoadListener(int pid) {
		return loadListeners.get(pid);
	}
	
	public final synchronized g.a getShowListener(int pid) {
		return showListeners.get(pid);
	}

	/**
	 * Told when an ad of the network is destroyed; registered sources keep no per-ad state here,
	 * so there is nothing to release.
	 */
	public static void onAdDestroyed(int network) {
	}
}
