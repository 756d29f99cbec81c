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

	private Map<Integer, RequestQueue.AdSourceListener> loadListeners = new HashMap<Integer, RequestQueue.AdSourceListener>();
	private Map<Integer, RequestQueue.AdSourceListener> showListeners = new HashMap<Integer, RequestQueue.AdSourceListener>();

	/**
	 * Returns null when no listener is stored for the network.
	 */
	public final synchronized RequestQueue.AdSourceListener getLoadListener(int network) {
		return loadListeners.get(network);
	}
	
	public final synchronized RequestQueue.AdSourceListener getShowListener(int network) {
		return showListeners.get(network);
	}

	/**
	 * Told when an ad of the network is destroyed; registered sources keep no per-ad state here,
	 * so there is nothing to release.
	 */
	public static void onAdDestroyed(int network) {
	}
}
