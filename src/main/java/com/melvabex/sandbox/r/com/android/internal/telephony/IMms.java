package com.melvabex.sandbox.r.com.android.internal.telephony;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code com.android.internal.telephony.IMms}, reached by reflection. */
public class IMms {

    public static Class<?> Class = RefClass.load(IMms.class, "com.android.internal.telephony.IMms");

    /** Mirror of {@code com.android.internal.telephony.IMms.Stub}. */
    public static class Stub {
        /**
         * The nested Stub class is named with '$'.
         */
        public static Class<?> Class = RefClass.load(Stub.class, "com.android.internal.telephony.IMms$Stub");
        /**
         * Wraps a binder as the MMS service interface. A null binder gives null.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
