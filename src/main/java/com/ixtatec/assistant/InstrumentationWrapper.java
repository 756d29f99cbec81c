/*
 * Stands in for an Instrumentation, forwards every call to the wrapped delegate and notifies
 * registered ActivityListener objects around selected activity callbacks. Create and destroy
 * listeners fire before the delegate runs, and pause and resume listeners fire both before and
 * after it. install publishes a static, volatile instance; a later install moves the listener set
 * to the new wrapper and leaves the old one with none, so the old wrapper then only forwards.
 * Listener calls run while holding a lock on the listener set, and an Exception thrown by one
 * listener is swallowed so the others and the delegate still run.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashSet;

/**
 * Instrumentation的静态代理
 */
public final class InstrumentationWrapper extends Instrumentation {

    /**
     * Every override sends its work here, so inherited Instrumentation state such as the monitor
     * list is the delegate's and not this subclass's own.
     */
    private Instrumentation delegate;
    /**
     * volatile together with the synchronized accessors means a wrapper published by install on
     * one thread is seen fully built on another.
     */
    private static volatile InstrumentationWrapper instance;

    /**
     * Handed to the next wrapper on reinstall and set to null in the old one, which is why every
     * hook checks for null first. Being a HashSet, it keeps one copy of a listener added twice and
     * gives no defined notification order.
     */
    private HashSet<ActivityListener> listeners;

    /**
     * Private, so only install creates wrappers; each one is either the current instance or one
     * that has been replaced.
     */
    private InstrumentationWrapper(Instrumentation base) {
        delegate = base;
        listeners = new HashSet<ActivityListener>();

        DebugLog.debug();
    }

    public interface ActivityListener {
        void onActivityCreate(Activity activity, Bundle savedInstanceState);

        void onActivityDestroy(Activity activity);

        void onPauseBefore(Activity activity);

        void onPauseAfter(Activity activity);

        void onResumeBefore(Activity activity);

        void onResumeAfter(Activity activity);
    }

    public static synchronized InstrumentationWrapper getInstance() {
        return instance;
    }

    /**
     * Each call builds a new wrapper around base and only publishes it through getInstance;
     * nothing here registers it with the framework.
     */
    public synchronized static void install(Instrumentation base) {
        final InstrumentationWrapper wrapper = new InstrumentationWrapper(base);

        // Handing over the set keeps listeners added to the earlier wrapper alive across
        // reinstalls, and nulling the old reference stops the old wrapper from notifying them a
        // second time if it is still called.
        if (instance != null) {
            wrapper.listeners = instance.listeners;
            instance.listeners = null;
        }

        instance = wrapper;
    }

    public void addListener(ActivityListener listener) {
        // After this wrapper has been replaced the set is null and the listener is dropped
        // silently, so registering through getInstance() reaches the live wrapper.
        if (listeners == null) {
            return;
        }

        // Locks the same object the hooks iterate under, so registration from another thread waits
        // until a notification pass has finished.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        // onActivityCreate runs before delegate.callActivityOnCreate, that is, before the
        // activity's own onCreate, so listeners see an activity that has not yet set itself up.
        if (listeners != null) {
            synchronized (listeners) {
                for (ActivityListener listener : listeners) {
                    // Only Exception is caught; an Error thrown by a listener still escapes and
                    // the delegate call is skipped.
                    try {
                        listener.onActivityCreate(activity, icicle);
                    } catch (Exception ignore) {
                        // Don't crash if some listener throws an exception
                    }
                }
            }
        }
        // Runs even after a listener has failed, because each listener call is wrapped on its own.
        delegate.callActivityOnCreate(activity, icicle);
        if (listeners != null) {
            synchronized (listeners) {
                for (ActivityListener listener : listeners) {
                }
            }
        }

    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        // Destroy listeners also run first, before the activity has executed its own onDestroy.
        if (listeners != null) {
            synchronized (listeners) {
                for (ActivityListener listener : listeners) {
                    try {
                        listener.onActivityDestroy(activity);
                    } catch (Exception ignore) {
                        // Don't crash if some listener throws an exception
                    }
                }
            }
        }
        delegate.callActivityOnDestroy(activity);
        if (listeners != null) {
            synchronized (listeners) {
                for (ActivityListener listener : listeners) {
                }
            }
        }
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        if (listeners != null) {
            synchronized (listeners) {
                for (ActivityListener listener : listeners) {
                }
            }
        }
        delegate.callActivityOnNewIntent(activity, intent);
        if (listeners != null) {
            synchronized (listeners) {
                for (ActivityListener listener : listeners) {
                }
            }
        }
    }

    @Override
    public void callActivityOnPause(final Activity activity) {
        // Pause is bracketed: onPauseBefore for every listener, then the delegate, then
        // onPauseAfter, so a listener sees both sides of the transition.
        if (listeners != null) {
            synchronized (listeners) {
                for (ActivityListener listener : listeners) {
                    try {
                        listener.onPauseBefore(activity);
                    } catch (Exception ignore) {
                        // Don't crash if some listener throws an exception
                    }
                }
            }
        }
        // The delegate call sits outside any try, so an exception from the activity's own pause
        // propagates and onPauseAfter is not called.
        delegate.callActivityOnPause(activity);
        if (listeners != null) {
            synchronized (listeners) {
                for (ActivityListener listener : listeners) {
                    try {
                        listener.onPauseAfter(activity);
                    } catch (Exception e) {
                        // Don't crash if some listener throws an exception
                    }
                }
            }
        }
    }

    /**
     * Callbacks with no listener hooks, here and below, pass their arguments and return values
     * straight through to the delegate.
     */
    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
        delegate.callActivityOnPostCreate(activity, icicle);
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        delegate.callActivityOnRestart(activity);
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        delegate.callActivityOnRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void callActivityOnResume(final Activity activity) {
        // Resume keeps the same order as pause: before, delegate, after.
        if (listeners != null) {
            synchronized (listeners) {
                for (ActivityListener listener : listeners) {
                    try {
                        listener.onResumeBefore(activity);
                    } catch (Exception ignore) {
                        // Don't crash if some listener throws an exception
                    }
                }
            }
        }
        delegate.callActivityOnResume(activity);
        if (listeners != null) {
            synchronized (listeners) {
                for (ActivityListener listener : listeners) {
                    try {
                        listener.onResumeAfter(activity);
                    } catch (Exception ignore) {
                        // Don't crash if some listener throws an exception
                    }
                }
            }
        }
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        delegate.callActivityOnSaveInstanceState(activity, outState);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        delegate.callActivityOnStart(activity);
        if (listeners != null) {
            synchronized (listeners) {
                for (ActivityListener listener : listeners) {
                }
            }
        }

    }

    @Override
    public void callActivityOnStop(Activity activity) {
        delegate.callActivityOnStop(activity);
        if (listeners != null) {
            synchronized (listeners) {
                for (ActivityListener listener : listeners) {
                }
            }
        }
    }

    @Override
    public void callActivityOnUserLeaving(Activity activity) {
        delegate.callActivityOnUserLeaving(activity);
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        if (listeners != null) {
            synchronized (listeners) {
                for (ActivityListener listener : listeners) {
                }
            }
        }
        delegate.callApplicationOnCreate(app);
        if (listeners != null) {
            synchronized (listeners) {
                for (ActivityListener listener : listeners) {
                }
            }
        }
    }

    /**
     * The remaining overrides to the end of the class are plain forwards, so monitors, profiling
     * and synthetic input all act on the delegate's state.
     */
    @Override
    public boolean invokeContextMenuAction(Activity targetActivity, int id, int flags) {
        return delegate.invokeContextMenuAction(targetActivity, id, flags);
    }

    @Override
    public boolean invokeMenuActionSync(Activity targetActivity, int id, int flags) {
        return delegate.invokeMenuActionSync(targetActivity, id, flags);
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void waitForIdle(Runnable recipient) {
        delegate.waitForIdle(recipient);
    }

    @Override
    public void waitForIdleSync() {
        delegate.waitForIdleSync();
    }

    @Override
    public void addMonitor(ActivityMonitor monitor) {
        delegate.addMonitor(monitor);
    }

    @Override
    public ActivityMonitor addMonitor(IntentFilter filter, ActivityResult result, boolean block) {
        return delegate.addMonitor(filter, result, block);
    }

    @Override
    public ActivityMonitor addMonitor(String cls, ActivityResult result, boolean block) {
        return delegate.addMonitor(cls, result, block);
    }

    @Override
    public boolean checkMonitorHit(ActivityMonitor monitor, int minHits) {
        return delegate.checkMonitorHit(monitor, minHits);
    }

    @Override
    public void endPerformanceSnapshot() {
        delegate.endPerformanceSnapshot();
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        delegate.finish(resultCode, results);
    }

    @Override
    public Bundle getAllocCounts() {
        return delegate.getAllocCounts();
    }

    @Override
    public Bundle getBinderCounts() {
        return delegate.getBinderCounts();
    }

    @Override
    public ComponentName getComponentName() {
        return delegate.getComponentName();
    }

    @Override
    public Context getContext() {
        return delegate.getContext();
    }

    @Override
    public Context getTargetContext() {
        return delegate.getTargetContext();
    }

    @Override
    public boolean isProfiling() {
        return delegate.isProfiling();
    }

    @Override
    public Activity newActivity(Class<?> clazz, Context context, IBinder token, Application application, Intent intent, ActivityInfo info, CharSequence title, Activity parent,
            String id, Object lastNonConfigurationInstance) throws InstantiationException,
            IllegalAccessException {
        return delegate.newActivity(clazz, context, token, application, intent, info, title, parent, id, lastNonConfigurationInstance);
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        if (listeners != null) {
            synchronized (listeners) {
                for (ActivityListener listener : listeners) {
                }
            }
        }
        return delegate.newActivity(cl, className, intent);
    }

    @Override
    public Application newApplication(ClassLoader cl, String className, Context context) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // The delegate creates the application first, and the debug log runs only once creation
        // has succeeded.
        Application app = delegate.newApplication(cl, className, context);
        DebugLog.debug();
        return app;
    }

    @Override
    public void onCreate(Bundle arguments) {
        delegate.onCreate(arguments);
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
    }

    @Override
    public boolean onException(Object obj, Throwable e) {
        // Prints the trace and then lets the delegate decide; its return value tells the framework
        // whether the exception was handled.
        e.printStackTrace();
        return delegate.onException(obj, e);
    }

    @Override
    public void onStart() {
        delegate.onStart();
    }

    @Override
    public void removeMonitor(ActivityMonitor monitor) {
        delegate.removeMonitor(monitor);
    }

    @Override
    public void runOnMainSync(Runnable runner) {
        delegate.runOnMainSync(runner);
    }

    @Override
    public void sendCharacterSync(int keyCode) {
        delegate.sendCharacterSync(keyCode);
    }

    @Override
    public void sendKeyDownUpSync(int key) {
        delegate.sendKeyDownUpSync(key);
    }

    @Override
    public void sendKeySync(KeyEvent event) {
        delegate.sendKeySync(event);
    }

    @Override
    public void sendPointerSync(MotionEvent event) {
        delegate.sendPointerSync(event);
    }

    @Override
    public void sendStatus(int resultCode, Bundle results) {
        delegate.sendStatus(resultCode, results);
    }

    @Override
    public void sendStringSync(String text) {
        delegate.sendStringSync(text);
    }

    @Override
    public void sendTrackballEventSync(MotionEvent event) {
        delegate.sendTrackballEventSync(event);
    }

    @Override
    public void setAutomaticPerformanceSnapshots() {
        delegate.setAutomaticPerformanceSnapshots();
    }

    @Override
    public void setInTouchMode(boolean inTouch) {
        delegate.setInTouchMode(inTouch);
    }

    @Override
    public Activity startActivitySync(Intent intent) {
        // Blocks exactly as the delegate does; the wrapper adds no timeout or listener call of its
        // own.
        return delegate.startActivitySync(intent);
    }

    @Override
    public void startAllocCounting() {
        delegate.startAllocCounting();
    }

    @Override
    public void startPerformanceSnapshot() {
        delegate.startPerformanceSnapshot();
    }

    @Override
    public void startProfiling() {
        delegate.startProfiling();
    }

    @Override
    public void stopAllocCounting() {
        delegate.stopAllocCounting();
    }

    @Override
    public void stopProfiling() {
        delegate.stopProfiling();
    }

    @Override
    public Activity waitForMonitor(ActivityMonitor monitor) {
        return delegate.waitForMonitor(monitor);
    }

    @Override
    public Activity waitForMonitorWithTimeout(ActivityMonitor monitor, long timeOut) {
        return delegate.waitForMonitorWithTimeout(monitor, timeOut);
    }
}
