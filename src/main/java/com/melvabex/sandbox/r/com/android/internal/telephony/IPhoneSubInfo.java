package com.melvabex.sandbox.r.com.android.internal.telephony;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code com.android.internal.telephony.IPhoneSubInfo}, reached by reflection. */
public class IPhoneSubInfo {

    public static Class<?> Class = RefClass.load(IPhoneSubInfo.class,
            "com.android.internal.telephony.IPhoneSubInfo");

    /** Mirror of {@code com.android.internal.telephony.IPhoneSubInfo.Stub}. */
    public static class Stub {
        /**
         * The nested Stub class is named with '$'.
         */
        public static Class<?> Class = RefClass.load(Stub.class,
                "com.android.internal.telephony.IPhoneSubInfo$Stub");
        /**
         * Wraps a binder as the subscriber info interface. It returns the local object when the
         * binder lives in this process.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
