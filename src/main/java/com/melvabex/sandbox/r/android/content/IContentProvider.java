package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.content.IContentProvider}, reached by reflection. */
public class IContentProvider {

    public static Class<?> Class = RefClass.load(IContentProvider.class, "android.content.IContentProvider");

    /** Mirror of {@code android.content.IContentProvider.Stub}. */
    public static class Stub {
        /**
         * The nested class is named with '$', its binary name, so it can be looked up by string.
         */
        public static Class<?> Class = RefClass.load(Stub.class, "android.content.IContentProvider$Stub");
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
