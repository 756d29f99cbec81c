package com.melvabex.sandbox.r.android.app.admin;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.app.admin.DevicePolicyManager}, reached by reflection. */
public class DevicePolicyManager {

    public static Class<?> Class = RefClass.load(DevicePolicyManager.class,
            "android.app.admin.DevicePolicyManager");
    /**
     * This is an instance field, so it is read from a DevicePolicyManager object and not
     * statically.
     */
    public static RefObject<Object> mService;
}
