package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefMethod;
import com.melvabex.sandbox.r.RefObject;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.app.ContextImpl}, reached by reflection. */
public class ContextImpl {

    public static Class<?> Class = RefClass.load(ContextImpl.class, "android.app.ContextImpl");
    public static RefStaticMethod<android.content.Context> getImpl;
    public static RefMethod<android.content.Context> getReceiverRestrictedContext;
    public static RefObject<String> mBasePackageName;
    public static RefObject<Object> mPackageInfo;
    public static RefObject<Object> mSync;
    public static RefMethod<Void> setOuterContext;
}
