package com.melvabex.sandbox.r.android.content.pm;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.content.pm.IPackageManager}, reached by reflection. */
public class IPackageManager {

    public static Class<?> Class = RefClass.load(IPackageManager.class, "android.content.pm.IPackageManager");

    /** Mirror of {@code android.content.pm.IPackageManager.Stub}. */
    public static class Stub {
        public static Class<?> Class = RefClass.load(Stub.class, "android.content.pm.IPackageManager$Stub");
        /**
         * This is static on Stub, so it is called without a receiver and is passed only the
         * binder.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
