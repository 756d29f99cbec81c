package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.RefBoolean;
import com.melvabex.sandbox.r.RefClass;

/** Mirror of {@code android.os.Bundle}, reached by reflection. */
public class Bundle {

    public static Class<?> Class = RefClass.load(Bundle.class, "android.os.Bundle");
    /**
     * This boolean is an instance field, so reading it needs a Bundle object.
     */
    public static RefBoolean mAllowFds;
}
