package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefMethod;

/** Mirror of {@code android.app.Service}, reached by reflection. */
public class Service {

    public static Class<?> Class = RefClass.load(Service.class, "android.app.Service");
    /**
     * Void marks a void method, and Method.invoke returns null for such methods.
     */
    public static RefMethod<Void> attach;
}
