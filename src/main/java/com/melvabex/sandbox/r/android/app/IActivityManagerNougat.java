package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefMethod;

/** Mirror of {@code android.app.IActivityManager}, reached by reflection. */
public class IActivityManagerNougat {

    public static Class<?> Class = RefClass.load(IActivityManagerNougat.class,
            "android.app.IActivityManager");
    /**
     * The result is typed Object, so because of erasure a wrong cast only fails where the value is
     * used.
     */
    public static RefMethod<Object> finishActivity;
}
