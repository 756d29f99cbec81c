package com.melvabex.sandbox.r.com.android.internal.telephony;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code com.android.internal.telephony.ISms}, reached by reflection. */
public class ISms {

    public static Class<?> Class = RefClass.load(ISms.class, "com.android.internal.telephony.ISms");

    /** Mirror of {@code com.android.internal.telephony.ISms.Stub}. */
    public static class Stub {
        /**
         * The nested Stub class is named with '$'.
         */
        public static Class<?> Class = RefClass.load(Stub.class, "com.android.internal.telephony.ISms$Stub");
        /**
         * Wraps a binder as the SMS service interface. A null binder gives null.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
