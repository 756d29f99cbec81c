package com.melvabex.sandbox.r.android.view;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.view.IWindowManager}, reached by reflection. */
public class IWindowManager {

    public static Class<?> Class = RefClass.load(IWindowManager.class, "android.view.IWindowManager");

    /** Mirror of {@code android.view.IWindowManager.Stub}. */
    public static class Stub {
        /**
         * The nested Stub class is named with '$'.
         */
        public static Class<?> Class = RefClass.load(Stub.class, "android.view.IWindowManager$Stub");
        /**
         * Wraps a binder as the window manager interface. A null binder gives null.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
