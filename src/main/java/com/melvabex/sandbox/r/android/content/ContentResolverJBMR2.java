package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.content.ContentResolver}, reached by reflection. */
public class ContentResolverJBMR2 {

    public static Class<?> Class = RefClass.load(ContentResolverJBMR2.class,
            "android.content.ContentResolver");
    /**
     * This is an instance field, so each ContentResolver carries its own mPackageName value.
     */
    public static RefObject<String> mPackageName;
}
