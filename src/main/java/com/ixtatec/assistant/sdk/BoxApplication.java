package com.ixtatec.assistant.sdk;

import android.app.Application;
import android.content.Context;

/**
 * The application: its instance is set in attachBaseContext, before any content provider is created.
 */
public class BoxApplication extends Application {
    private static BoxApplication instance;

    /** Version code of the bundled plugin once installed. */
    public static int installedVersionCode;

    public static long expireTime;

    public static long currentTime;

    public static BoxApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }
}
