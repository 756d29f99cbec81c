package com.melvabex.sandbox.r.java.lang;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code java.lang.ThreadGroup}, reached by reflection. */
public class ThreadGroup {

    public static Class<?> Class = RefClass.load(ThreadGroup.class, "java.lang.ThreadGroup");
    /**
     * Child groups held as a List; ThreadGroupN mirrors the same class where they are an array.
     */
    public static RefObject<java.util.List> groups;
    public static RefObject<Object> parent;
}
