package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.content.RestrictionsManager}, reached by reflection. */
public class RestrictionsManager {

    public static Class<?> Class = RefClass.load(RestrictionsManager.class,
            "android.content.RestrictionsManager");
    /**
     * This is an instance field, so it is read from a specific RestrictionsManager object.
     */
    public static RefObject<Object> mService;
}
