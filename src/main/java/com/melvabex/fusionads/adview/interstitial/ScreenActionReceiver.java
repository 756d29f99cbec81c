/*
 * On screen-off, checks whether the top activity of the first running task belongs to this app,
 * and if so creates a "tag_app_out_screen" directory in internal storage.
 */
package com.melvabex.fusionads.adview.interstitial;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class ScreenActionReceiver extends BroadcastReceiver {
	private String expectedAction = Intent.ACTION_SCREEN_OFF;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (TextUtils.equals(expectedAction, intent.getAction())) {
			String currentPackageName = context.getPackageName();
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			String gameTaskPackageName = null;
			// With no task information the package stays null, the comparison below fails, and
			// nothing is created.
			if (tasks != null && !tasks.isEmpty()){
				gameTaskPackageName = tasks.get(0).topActivity.getPackageName();
			}
			if (TextUtils.equals(currentPackageName, gameTaskPackageName)) {
				File file = new File(context.getFilesDir(), "tag_app_out_screen");
				// deleteOnExit only records the path, so calling it before mkdirs still schedules
				// the directory for removal when the VM exits normally.
				file.deleteOnExit();
				file.mkdirs();
			}

		}
	}
}
