package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.os.UserHandle}, reached by reflection. */
public class UserHandle {

    public static Class<?> Class = RefClass.load(UserHandle.class, "android.os.UserHandle");
    /**
     * Derived from the calling uid. Each user spans 100000 uids, so uid 1010123 gives user 10.
     */
    public static RefStaticMethod<Integer> getCallingUserId;
}
