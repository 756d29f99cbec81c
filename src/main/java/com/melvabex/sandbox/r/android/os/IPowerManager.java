package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.os.IPowerManager}, reached by reflection. */
public class IPowerManager {

    public static Class<?> Class = RefClass.load(IPowerManager.class, "android.os.IPowerManager");

    /** Mirror of {@code android.os.IPowerManager.Stub}. */
    public static class Stub {
        public static Class<?> Class = RefClass.load(Stub.class, "android.os.IPowerManager$Stub");
        /**
         * Wraps a binder as the power manager interface. A null binder gives null.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
