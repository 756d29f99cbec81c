package com.melvabex.sandbox.r.android.util;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.util.Singleton}, reached by reflection. */
public class Singleton {

    public static Class<?> Class = RefClass.load(Singleton.class, "android.util.Singleton");
    /**
     * get() creates the value only while this field is null, and then keeps returning it.
     */
    public static RefObject<Object> mInstance;
}
