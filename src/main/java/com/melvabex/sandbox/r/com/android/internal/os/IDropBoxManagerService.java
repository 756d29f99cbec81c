package com.melvabex.sandbox.r.com.android.internal.os;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code com.android.internal.os.IDropBoxManagerService}, reached by reflection. */
public class IDropBoxManagerService {

    public static Class<?> Class = RefClass.load(IDropBoxManagerService.class,
            "com.android.internal.os.IDropBoxManagerService");

    /** Mirror of {@code com.android.internal.os.IDropBoxManagerService.Stub}. */
    public static class Stub {
        /**
         * The nested Stub class is named with '$'.
         */
        public static Class<?> Class = RefClass.load(Stub.class,
                "com.android.internal.os.IDropBoxManagerService$Stub");
        /**
         * Wraps a binder as the drop box service interface. A null binder gives null.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
