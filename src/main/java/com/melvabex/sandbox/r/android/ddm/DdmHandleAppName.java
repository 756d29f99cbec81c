package com.melvabex.sandbox.r.android.ddm;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.ddm.DdmHandleAppName}, reached by reflection. */
public class DdmHandleAppName {

    public static Class<?> Class = RefClass.load(DdmHandleAppName.class, "android.ddm.DdmHandleAppName");
    /**
     * This is a static method with no result, so it is invoked without an instance.
     */
    public static RefStaticMethod<Void> setAppName;
}
