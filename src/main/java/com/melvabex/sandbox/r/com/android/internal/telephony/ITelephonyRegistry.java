package com.melvabex.sandbox.r.com.android.internal.telephony;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code com.android.internal.telephony.ITelephonyRegistry}, reached by reflection. */
public class ITelephonyRegistry {

    /**
     * Only the hidden class's name is given here; the static fields below have no initializer of
     * their own.
     */
    public static Class<?> Class = RefClass.load(ITelephonyRegistry.class,
            "com.android.internal.telephony.ITelephonyRegistry");

    /** Mirror of {@code com.android.internal.telephony.ITelephonyRegistry.Stub}. */
    public static class Stub {
        /**
         * The '$' form is the binary name of the nested Stub class, which class lookup by name
         * requires.
         */
        public static Class<?> Class = RefClass.load(Stub.class,
                "com.android.internal.telephony.ITelephonyRegistry$Stub");
        /**
         * Stub.asInterface turns an IBinder into the typed interface object, here typed only as
         * IInterface.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
