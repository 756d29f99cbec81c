package com.melvabex.sandbox.r.android.ddm;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.ddm.DdmHandleAppName}, reached by reflection. */
public class DdmHandleAppNameJBMR1 {

    /**
     * This is a second holder for the same class, with its own separate setAppName member.
     */
    public static Class<?> Class = RefClass.load(DdmHandleAppNameJBMR1.class, "android.ddm.DdmHandleAppName");
    public static RefStaticMethod<Void> setAppName;
}
