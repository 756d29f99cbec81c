package com.melvabex.sandbox.r.android.hardware.display;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.hardware.display.IDisplayManager}, reached by reflection. */
public class IDisplayManager {

    public static Class<?> Class = RefClass.load(IDisplayManager.class,
            "android.hardware.display.IDisplayManager");

    /** Mirror of {@code android.hardware.display.IDisplayManager.Stub}. */
    public static class Stub {
        /**
         * Stub has its own static initialiser, and loading the outer holder does not trigger it.
         */
        public static Class<?> Class = RefClass.load(Stub.class,
                "android.hardware.display.IDisplayManager$Stub");
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
