package com.melvabex.fusionads;

import com.android.volley.RequestQueue;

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

	private Map<Integer, RequestQueue.a> loadListeners = new HashMap<Integer, RequestQueue.a>();
	private Map<Integer, RequestQueue.a> showListeners = new HashMap<Integer, RequestQueue.a>();

	/**
	 * Returns null when no listener is stored for pid.
	 */
	public final synchronized RequestQueue.a getLoadListener(int pid) {
		return loadListeners.get(pid);
	}
	
	public final synchronized RequestQueue.a getShowListener(int pid) {
		return showListeners.get(pid);
	}

	/**
	 * Told when an ad of the network is destroyed; registered sources keep no per-ad state here,
	 * so there is nothing to release.
	 */
	public static void onAdDestroyed(int network) {
	}
}
