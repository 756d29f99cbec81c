/*
 * Process-wide singleton that records, per placement id, the wall-clock time of the last ad load
 * in the "interval" preferences file, and also stores that id and time as the latest entry when
 * the current policy lists the id.
 */
package com.melvabex.fusionads;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtatec.assistant.AdPolicy;
import com.ixtatec.assistant.SharedPreferencesCache;
import com.ixtatec.assistant.AdPolicyManager;

import java.util.List;

/**
 * 按广告位记录上一次加载广告的时间
 */
public class AdIntervalStore {

	private Context appContext;

	private static AdIntervalStore instance;

	private AdIntervalStore(Context context) {
		// Keeping only the application context means the long-lived singleton holds no reference
		// to a caller's Activity.
		appContext = context.getApplicationContext();
	}

	public static AdIntervalStore getInstance(Context context) {

		if (instance == null) {
			synchronized (AdIntervalStore.class) {
				if (instance == null) {
					instance = new AdIntervalStore(context);
				}
			}
		}

		return instance;
	}

	/**
	 * Example: pid 5 with interval ids [5, 7] writes "lp"=5, "st"=timestamp and "5"=timestamp; pid
	 * 9, or a null policy or list, writes only its own key; apply() saves in the background.
	 */
	public final void saveInterval(int pid, long timestamp) {
		SharedPreferences.Editor editor = SharedPreferencesCache.getInstance()
				.getPreferences(appContext, "interval").edit();
		AdPolicy policy = AdPolicyManager.getInstance(appContext).getPolicy();
		boolean isPolicyPid = false;
		if (policy != null) {
			List<Integer> list = policy.getIntervalPageIds();
			if (list != null && list.contains(pid)) {
				isPolicyPid = true;
			}
		}
		if (isPolicyPid) {
			editor.putInt("lp", pid);
			editor.putLong("st", timestamp);
		}
		editor.putLong(String.valueOf(pid), timestamp);
		editor.apply();
	}
}
