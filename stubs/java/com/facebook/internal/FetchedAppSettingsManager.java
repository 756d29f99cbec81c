package com.facebook.internal;

/**
 * Stand-in for the Facebook SDK's {@code FetchedAppSettingsManager}, which holds app settings
 * fetched from the Facebook server. No server is reached here, so no settings are known for any
 * application.
 */
public final class FetchedAppSettingsManager {
    private FetchedAppSettingsManager() {
    }

    /** Returns the fetched settings of the application: none, so null. */
    public static <T> T getAppSettingsWithoutQuery(String applicationId) {
        return null;
    }
}
