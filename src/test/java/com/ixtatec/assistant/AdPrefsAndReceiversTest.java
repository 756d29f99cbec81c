package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.melvabex.fusionads.multiprocesspreferences.provider.SpProviderUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;

/** The ad SDK's settings go through the multi-process provider; the insert-screen receivers keep their marks. */
@RunWith(RobolectricTestRunner.class)
public class AdPrefsAndReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void prefsStoreKeepsValuesInTheProvider() {
        PrefsStore.getInstance(app).putInt("versionCode", 7);
        // The second put overwrites the first, so the reads below must see 8, not 7.
        PrefsStore.getInstance(app).putInt("versionCode", 8);
        PrefsStore.getInstance(app).putString("ad_policy_json", "{}");
        // getInstance(null) works here only because the store was already created with app just
        // above.
        assertEquals(8, PrefsStore.getInstance(null).getInt("versionCode"));
        assertEquals("{}", PrefsStore.getInstance(null).getString("ad_policy_json", ""));
        // The provider holds one row per key, typed.
        assertEquals(8, SpProviderUtil.getAll(app, "fusionads").get("versionCode"));
        assertTrue(SpProviderUtil.removeKey(app, "fusionads", "versionCode"));
        // Once the provider row is removed, getInt falls back to 0.
        assertEquals(0, PrefsStore.getInstance(null).getInt("versionCode"));
    }

    @Test
    public void insertScreenReceiversCountAndMarkScreenOff() {
        // One broadcast carries a task_tag extra and one does not; both are counted, giving 2.
        app.sendBroadcast(new Intent("action_notify_insert_screen_ad").setPackage(app.getPackageName()).putExtra("task_tag", 1));
        app.sendBroadcast(new Intent("action_notify_insert_screen_ad").setPackage(app.getPackageName()));
        // Broadcasts reach their receivers only when the main looper runs, so the count is read
        // after idling.
        ShadowLooper.idleMainLooper();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("INSERT_AD_TRIGGER_COUNT", 0));

        File mark = new File(app.getFilesDir(), "tag_app_out_screen");
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
        ShadowActivityManager activityManager = shadowOf((ActivityManager) app.getSystemService(ActivityManager.class));
        // While another app's activity is on top, screen off must leave no mark.
        activityManager.setTasks(Collections.singletonList(top));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(mark.exists());

        // With this app's own activity on top, screen off creates the mark, as a directory rather
        // than a file.
        top.topActivity = new ComponentName(app.getPackageName(), Activity.class.getName());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(mark.isDirectory());
    }
}
