package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.content.IClipboard}, reached by reflection. */
public class IClipboard {

    public static Class<?> Class = RefClass.load(IClipboard.class, "android.content.IClipboard");

    /** Mirror of {@code android.content.IClipboard.Stub}. */
    public static class Stub {
        public static Class<?> Class = RefClass.load(Stub.class, "android.content.IClipboard$Stub");
        /**
         * For a null binder an AIDL asInterface returns null, so check the result before using it.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
