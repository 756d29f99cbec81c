package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.os.UserManager}, reached by reflection. */
public class UserManager {

    public static Class<?> Class = RefClass.load(UserManager.class, "android.os.UserManager");
    /**
     * This is an instance field, so it must be read from a UserManager object.
     */
    public static RefObject<Object> mService;
}
