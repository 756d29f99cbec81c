package com.melvabex.sandbox.r.android.app.admin;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.app.admin.IDevicePolicyManager}, reached by reflection. */
public class IDevicePolicyManager {

    public static Class<?> Class = RefClass.load(IDevicePolicyManager.class,
            "android.app.admin.IDevicePolicyManager");

    /** Mirror of {@code android.app.admin.IDevicePolicyManager.Stub}. */
    public static class Stub {
        /**
         * Stub initialises only when one of its own members is first used, not together with the
         * outer holder.
         */
        public static Class<?> Class = RefClass.load(Stub.class,
                "android.app.admin.IDevicePolicyManager$Stub");
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
