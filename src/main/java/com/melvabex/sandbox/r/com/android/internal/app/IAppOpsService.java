package com.melvabex.sandbox.r.com.android.internal.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code com.android.internal.app.IAppOpsService}, reached by reflection. */
public class IAppOpsService {

    public static Class<?> Class = RefClass.load(IAppOpsService.class,
            "com.android.internal.app.IAppOpsService");

    /** Mirror of {@code com.android.internal.app.IAppOpsService.Stub}. */
    public static class Stub {
        /**
         * The nested Stub class is named with '$'.
         */
        public static Class<?> Class = RefClass.load(Stub.class,
                "com.android.internal.app.IAppOpsService$Stub");
        /**
         * Wraps a binder as the app ops service interface. A null binder gives null.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
