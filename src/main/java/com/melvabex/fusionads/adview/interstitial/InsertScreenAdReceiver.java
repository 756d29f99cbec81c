/*
 * Counts how often the "action_notify_insert_screen_ad" broadcast arrives, keeping the total in
 * default shared preferences.
 */
package com.melvabex.fusionads.adview.interstitial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class InsertScreenAdReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
			if(TextUtils.equals(intent.getAction(), "action_notify_insert_screen_ad")) {
			// A missing count starts at 0, so the first broadcast stores 1.
			int insertAdTriggerCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("INSERT_AD_TRIGGER_COUNT", 0);
			insertAdTriggerCount++;
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("INSERT_AD_TRIGGER_COUNT", insertAdTriggerCount).apply();
			// The extra is read, but its value is not used.
			intent.getIntExtra("task_tag", -1);

		}
	}
}
