package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.os.Message}, reached by reflection. */
public class MessageL {

    public static Class<?> Class = RefClass.load(MessageL.class, "android.os.Message");
    /**
     * A static method with no result, which the Void type marks.
     */
    public static RefStaticMethod<Void> updateCheckRecycle;
}
