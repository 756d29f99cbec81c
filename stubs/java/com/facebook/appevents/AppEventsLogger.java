package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's {@code AppEventsLogger} (analytics events sent to Facebook).
 * The outside service is not here, so nothing is sent.
 */
public class AppEventsLogger {
    private final String contextName;
    private final String applicationId;

    protected AppEventsLogger(String contextName, String applicationId) {
        this.contextName = contextName;
        this.applicationId = applicationId;
    }

    /** Marks the app as activated (the SDK's activateApp); nothing to report here. */
    public static void a(Context context) {
    }

    /** Creates a logger for the context (the SDK's newLogger). */
    public static AppEventsLogger b(Context context) {
        return new AppEventsLogger(context.getClass().getName(), com.facebook.FacebookSdk.getApplicationId());
    }

    /** Logs an event (the SDK's logEvent); the stand-in sends nothing. */
    public void a(String eventName, Bundle parameters) {
    }
}
