/*
 * Main-thread task that tells the loader's current listener, if one is still set, that the load
 * was cancelled.
 */
package com.melvabex.fusionads;

final class NotifyTimeoutTask implements Runnable {

	private AdLoader loader;

	NotifyTimeoutTask(AdLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		if (loader.listener != null) {
			loader.listener.onLoadCancelled();
		}

	}
}
