package com.ixtatec.assistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.assistant.sdk.MainActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * For the screen tests: launches the main activity, runs the main looper until a condition holds, drags a finger,
 * installs the stand-in game on the device.
 */
public final class AppScreens {
    private AppScreens() {
    }

    /** Runs the main looper (its clock moving on) until cond is true, for at most 20 s. */
    public static void idleUntil(String what, Callable<Boolean> cond) throws Exception {
        // The 20 s limit is wall time. Each pass also moves the looper's clock on 10 ms, so
        // delayed posts come due without really waiting for them.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.call()) {
                return;
            }
            // The short sleep leaves background threads time to post their results.
            Thread.sleep(5);
        }
        // Checked once more after the deadline, so a condition that turned true during the last
        // sleep still passes.
        assertTrue("timed out waiting for " + what, cond.call());
    }

    /** The stand-in game (stubs/apk/minecraftpe) installed on the device, the version the asset plugin supports. */
    public static void installGame(Application app) {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.mojang.minecraftpe";
        game.versionCode = 1021300;
        game.versionName = "1.2.13";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // The path is relative, so it resolves against the working directory; tests must run from
        // the module root.
        game.applicationInfo.sourceDir = new File("target/stubs/minecraftpe.apk").getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(game);
    }

    /** Starts the main activity and shows the resources tab. */
    public static MainActivity launchResources() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A finger dragged over the view from fromY to toY. */
    public static void drag(View view, float fromY, float toY) {
        // All four events share one down time, and their event times step by 10 ms from it.
        long t = SystemClock.uptimeMillis();
        // x stays at 10, so only the vertical distance counts. The halfway move lets a drag be
        // seen before the final position. For fromY 100 and toY 300, the moves go to 200, then
        // 300.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, toY, 0));
    }
}
