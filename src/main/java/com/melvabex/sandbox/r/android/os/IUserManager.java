package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.os.IUserManager}, reached by reflection. */
public class IUserManager {

    public static Class<?> Class = RefClass.load(IUserManager.class, "android.os.IUserManager");

    /** Mirror of {@code android.os.IUserManager.Stub}. */
    public static class Stub {
        public static Class<?> Class = RefClass.load(Stub.class, "android.os.IUserManager$Stub");
        /**
         * Wraps a binder as the user manager interface. A null binder gives null.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
