package com.melvabex.sandbox.r.com.android.internal.telephony;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code com.android.internal.telephony.ITelephony}, reached by reflection. */
public class ITelephony {

    public static Class<?> Class = RefClass.load(ITelephony.class,
            "com.android.internal.telephony.ITelephony");

    /** Mirror of {@code com.android.internal.telephony.ITelephony.Stub}. */
    public static class Stub {
        /**
         * The nested Stub class is named with '$'.
         */
        public static Class<?> Class = RefClass.load(Stub.class,
                "com.android.internal.telephony.ITelephony$Stub");
        /**
         * Wraps a binder as the telephony interface. It returns the local object when the binder
         * lives in this process.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
