/*
 * Sets backgroundFlag to 1 and saves the time as app_exit_time once the activity count reaches
 * zero after a stop, and resets it to 0 when a start begins at zero.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

public abstract class AppExitTracker<T> extends ActivityTrackerBase {
	public static int backgroundFlag;

	@Override
	public void onActivityStarted(Activity activity) {
		// Read before calling super, so it is the count on entry.
		if (this.activeCount == 0) {
			backgroundFlag = 0;
		}

		super.onActivityStarted(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		super.onActivityStopped(activity);
		if (this.activeCount == 0) {
			backgroundFlag = 1;
			Context context = activity.getBaseContext();
			long exitTime = System.currentTimeMillis();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("app_exit_time", exitTime).apply();
		}

	}
}
