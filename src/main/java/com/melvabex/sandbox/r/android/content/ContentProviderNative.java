package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.content.ContentProviderNative}, reached by reflection. */
public class ContentProviderNative {

    public static Class<?> Class = RefClass.load(ContentProviderNative.class,
            "android.content.ContentProviderNative");
    /**
     * Unlike the AIDL mirrors, asInterface sits on this class itself and there is no nested Stub.
     */
    public static RefStaticMethod<android.os.IInterface> asInterface;
}
