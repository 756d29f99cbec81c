package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirror of {@code android.app.ActivityManagerNative}, reached by reflection. */
public class ActivityManagerNative {

    public static Class<?> Class = RefClass.load(ActivityManagerNative.class,
            "android.app.ActivityManagerNative");
    public static RefStaticMethod<android.os.IInterface> getDefault;
    public static RefStaticObject<Object> gDefault;
}
