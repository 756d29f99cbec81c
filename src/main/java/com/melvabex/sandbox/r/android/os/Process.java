package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.os.Process}, reached by reflection. */
public class Process {

    public static Class<?> Class = RefClass.load(Process.class, "android.os.Process");
    /**
     * Sets the name the process is listed under, for example in ps output.
     */
    public static RefStaticMethod<Void> setArgV0;
}
