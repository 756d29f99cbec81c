package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefMethod;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.app.LoadedApk}, reached by reflection. */
public class LoadedApk {

    public static Class<?> Class = RefClass.load(LoadedApk.class, "android.app.LoadedApk");
    public static RefObject<android.content.pm.ApplicationInfo> mApplicationInfo;
    public static RefObject<String> mAppDir;
    public static RefObject<String> mResDir;
    public static RefMethod<ClassLoader> getClassLoader;
    /**
     * Reading this field directly runs no code in the target, unlike calling getClassLoader.
     */
    public static RefObject<ClassLoader> mClassLoader;
    public static RefMethod<android.app.Application> makeApplication;
    /**
     * The Map types are wildcards because the framework's key and value types are not named here.
     */
    public static RefObject<java.util.Map<?, ?>> mReceivers;

    /** Mirror of {@code android.app.LoadedApk.ReceiverDispatcher}. */
    public static class ReceiverDispatcher {
        public static Class<?> Class = RefClass.load(ReceiverDispatcher.class,
                "android.app.LoadedApk$ReceiverDispatcher");
        public static RefMethod<Object> getIIntentReceiver;
        public static RefObject<Object> mReceiver;
    }
}
