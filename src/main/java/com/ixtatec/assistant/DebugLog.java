package com.ixtatec.assistant;

import android.util.Log;

/**
 * The sandbox's logger. Callers pass no message, so each call logs the method and line that made
 * it, at the call's level; debug and verbose levels only when {@link BuildFlags#debugEnabled} or
 * {@link BuildFlags#verboseLogging} is on.
 */
public final class DebugLog {

    private static final String TAG = "sandbox";

    private DebugLog() {
    }

    private static void log(int priority) {
        if (priority < Log.INFO && !BuildFlags.debugEnabled && !BuildFlags.verboseLogging) {
            return;
        }
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        Log.println(priority, TAG, caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
    }

    public static void verbose() {
        log(Log.VERBOSE);
    }

    public static void trace() {
        log(Log.VERBOSE);
    }

    public static void debug() {
        log(Log.DEBUG);
    }

    public static void logDebug() {
        log(Log.DEBUG);
    }

    public static void info() {
        log(Log.INFO);
    }

    public static void onHooksInstalled() {
        log(Log.INFO);
    }

    public static void warn() {
        log(Log.WARN);
    }

    public static void error() {
        log(Log.ERROR);
    }

    public static void logError() {
        log(Log.ERROR);
    }

    public static void onPackageManagerDied() {
        log(Log.ERROR);
    }

    public static void logFatal() {
        log(Log.ASSERT);
    }
}
