package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirror of {@code android.content.ContentResolver}, reached by reflection. */
public class ContentResolver {

    public static Class<?> Class = RefClass.load(ContentResolver.class, "android.content.ContentResolver");
    /**
     * This is static, unlike ContentResolverJBMR2.mPackageName, which is read per instance.
     */
    public static RefStaticObject<Object> sContentService;
}
