package com.melvabex.sandbox.r.java.lang;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefInt;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code java.lang.ThreadGroup}, reached by reflection. */
public class ThreadGroupN {

    public static Class<?> Class = RefClass.load(ThreadGroupN.class, "java.lang.ThreadGroup");
    /**
     * Only the first ngroups slots of this array hold child groups.
     */
    public static RefObject<java.lang.ThreadGroup[]> groups;
    public static RefInt ngroups;
    public static RefObject<Object> parent;
}
