package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.os.IVibratorService}, reached by reflection. */
public class IVibratorService {

    public static Class<?> Class = RefClass.load(IVibratorService.class, "android.os.IVibratorService");

    /** Mirror of {@code android.os.IVibratorService.Stub}. */
    public static class Stub {
        /**
         * The nested Stub class is named with '$'.
         */
        public static Class<?> Class = RefClass.load(Stub.class, "android.os.IVibratorService$Stub");
        /**
         * Wraps a binder as the vibrator service interface. A null binder gives null.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
