package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefMethod;

/** Mirror of {@code android.app.PendingIntent}, reached by reflection. */
public class PendingIntentJBMR2 {

    public static Class<?> Class = RefClass.load(PendingIntentJBMR2.class, "android.app.PendingIntent");
    /**
     * This is an instance method, so each call needs a PendingIntent to act on.
     */
    public static RefMethod<android.content.Intent> getIntent;
}
