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

    /** Marks the app as activated; nothing to report here. */
    public static void activateApp(Context context) {
    }

    /** Creates a logger for the context. */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context.getClass().getName(), com.facebook.FacebookSdk.getApplicationId());
    }

    /** Logs an event; the stand-in sends nothing. */
    public void logEvent(String eventName, Bundle parameters) {
    }
}
