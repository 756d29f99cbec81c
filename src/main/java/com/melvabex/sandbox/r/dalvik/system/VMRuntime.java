package com.melvabex.sandbox.r.dalvik.system;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefMethod;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code dalvik.system.VMRuntime}, reached by reflection. */
public class VMRuntime {

    public static Class<?> Class = RefClass.load(VMRuntime.class, "dalvik.system.VMRuntime");
    /**
     * Static, so it needs no receiver; its result is the object setTargetSdkVersion, an instance
     * method, is called on.
     */
    public static RefStaticMethod<Object> getRuntime;
    public static RefMethod<Void> setTargetSdkVersion;
}
