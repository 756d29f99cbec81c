package com.melvabex.sandbox.r.android.accounts;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.accounts.IAccountManager}, reached by reflection. */
public class IAccountManager {

    public static Class<?> Class = RefClass.load(IAccountManager.class, "android.accounts.IAccountManager");

    /** Mirror of {@code android.accounts.IAccountManager.Stub}. */
    public static class Stub {
        public static Class<?> Class = RefClass.load(Stub.class, "android.accounts.IAccountManager$Stub");
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
