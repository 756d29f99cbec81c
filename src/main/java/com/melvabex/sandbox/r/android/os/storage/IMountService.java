package com.melvabex.sandbox.r.android.os.storage;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.os.storage.IMountService}, reached by reflection. */
public class IMountService {

    public static Class<?> Class = RefClass.load(IMountService.class, "android.os.storage.IMountService");

    /** Mirror of {@code android.os.storage.IMountService.Stub}. */
    public static class Stub {
        /**
         * The nested Stub class is named with '$'.
         */
        public static Class<?> Class = RefClass.load(Stub.class, "android.os.storage.IMountService$Stub");
        /**
         * Wraps a binder as the mount service interface. A null binder gives null.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
