package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirror of {@code android.app.NotificationManager}, reached by reflection. */
public class NotificationManager {

    public static Class<?> Class = RefClass.load(NotificationManager.class,
            "android.app.NotificationManager");
    public static RefStaticMethod<android.os.IInterface> getService;
    /**
     * This is a static field, so it is read without an instance, like the static getService next
     * to it.
     */
    public static RefStaticObject<android.os.IInterface> sService;
}
