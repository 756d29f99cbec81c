package com.melvabex.sandbox.r.android.accounts;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.accounts.AccountManager}, reached by reflection. */
public class AccountManager {

    public static Class<?> Class = RefClass.load(AccountManager.class, "android.accounts.AccountManager");
    public static RefObject<Object> mService;
}
