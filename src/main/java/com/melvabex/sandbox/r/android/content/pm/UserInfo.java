package com.melvabex.sandbox.r.android.content.pm;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefConstructor;
import com.melvabex.sandbox.r.RefStaticInt;

/** Mirror of {@code android.content.pm.UserInfo}, reached by reflection. */
public class UserInfo {

    public static Class<?> Class = RefClass.load(UserInfo.class, "android.content.pm.UserInfo");
    /**
     * The type is Object because UserInfo is hidden from the SDK.
     */
    public static RefConstructor<Object> ctor;
    public static RefStaticInt FLAG_PRIMARY;
}
