package com.ixtatec.assistant;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities; subclasses read {@link #activeCount} to tell foreground from
 * background.
 */
public abstract class ActivityTrackerBase implements Application.ActivityLifecycleCallbacks {
    /**
     * Started minus stopped. Zero means no activity is visible. The callbacks run on the main
     * thread.
     */
    protected int activeCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counting on start and stop keeps the count above zero while one activity opens another,
        // since the next starts before the previous stops.
        activeCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
