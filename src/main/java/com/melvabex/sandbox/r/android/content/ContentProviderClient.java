package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.content.ContentProviderClient}, reached by reflection. */
public class ContentProviderClient {

    public static Class<?> Class = RefClass.load(ContentProviderClient.class,
            "android.content.ContentProviderClient");
    /**
     * This instance field is read per ContentProviderClient and typed Object, so any cast happens
     * at the caller.
     */
    public static RefObject<Object> mContentProvider;
}
