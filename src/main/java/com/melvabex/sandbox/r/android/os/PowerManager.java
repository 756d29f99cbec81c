package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.os.PowerManager}, reached by reflection. */
public class PowerManager {

    public static Class<?> Class = RefClass.load(PowerManager.class, "android.os.PowerManager");
    /**
     * This is an instance field, so each PowerManager object carries its own handle.
     */
    public static RefObject<Object> mService;
}
