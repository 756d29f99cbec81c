package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.content.IRestrictionsManager}, reached by reflection. */
public class IRestrictionsManager {

    public static Class<?> Class = RefClass.load(IRestrictionsManager.class,
            "android.content.IRestrictionsManager");

    /** Mirror of {@code android.content.IRestrictionsManager.Stub}. */
    public static class Stub {
        /**
         * Stub loads on its own first use, and touching IRestrictionsManager.Class does not load
         * it.
         */
        public static Class<?> Class = RefClass.load(Stub.class, "android.content.IRestrictionsManager$Stub");
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
