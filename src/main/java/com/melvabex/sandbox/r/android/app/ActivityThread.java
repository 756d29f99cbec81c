package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefMethod;
import com.melvabex.sandbox.r.RefObject;
import com.melvabex.sandbox.r.RefStaticInt;
import com.melvabex.sandbox.r.RefStaticMethod;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirror of {@code android.app.ActivityThread}, reached by reflection. */
public class ActivityThread {

    public static Class<?> Class = RefClass.load(ActivityThread.class, "android.app.ActivityThread");
    public static RefStaticMethod<Object> currentActivityThread;
    public static RefMethod<android.os.Handler> getHandler;
    public static RefObject<Object> mBoundApplication;
    public static RefObject<android.app.Application> mInitialApplication;
    public static RefObject<android.app.Instrumentation> mInstrumentation;
    public static RefObject<android.os.Handler> mH;
    public static RefObject<java.util.Map<?, ?>> mProviderMap;
    public static RefObject<java.util.Map<?, ?>> mPackages;
    public static RefStaticObject<Object> sPackageManager;
    public static RefMethod<Void> sendActivityResult;
    public static RefMethod<Object> installProvider;

    /**
     * Installs a content provider of the given package into this process, as the framework
     * does for the providers of a new application (not noisy, no release needed, stable).
     */
    public static void invokeInstallProvider(Object activityThread, android.content.Context context,
            android.content.pm.ProviderInfo info) {
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            installProvider.invoke(activityThread, context, null, info, false, true, true);
        } else {
            installProvider.invoke(activityThread, context, null, info, false, true);
        }
    }

    /** Mirror of {@code android.app.ActivityThread.H}. */
    public static class H {
        public static Class<?> Class = RefClass.load(H.class, "android.app.ActivityThread$H");
        public static RefStaticInt LAUNCH_ACTIVITY;
    }

    /** Mirror of {@code android.app.ActivityThread.AppBindData}. */
    public static class AppBindData {
        public static Class<?> Class = RefClass.load(AppBindData.class,
                "android.app.ActivityThread$AppBindData");
        public static RefObject<android.content.pm.ApplicationInfo> appInfo;
        public static RefObject<Object> info;
        public static RefObject<String> processName;
    }

    /** Mirror of {@code android.app.ActivityThread.ActivityClientRecord}. */
    public static class ActivityClientRecord {
        public static Class<?> Class = RefClass.load(ActivityClientRecord.class,
                "android.app.ActivityThread$ActivityClientRecord");
        public static RefObject<android.content.pm.ActivityInfo> activityInfo;
        public static RefObject<android.content.Intent> intent;
        public static RefObject<android.os.IBinder> token;
    }

    /** Mirror of {@code android.app.ActivityThread.ProviderClientRecord}. */
    public static class ProviderClientRecord {
        public static Class<?> Class = RefClass.load(ProviderClientRecord.class,
                "android.app.ActivityThread$ProviderClientRecord");
        public static RefObject<String> mName;
        public static RefObject<android.os.IInterface> mProvider;
    }

    /** Mirror of {@code android.app.ActivityThread.ProviderClientRecord}. */
    public static class ProviderClientRecordJB {
        public static Class<?> Class = RefClass.load(ProviderClientRecordJB.class,
                "android.app.ActivityThread$ProviderClientRecord");
        public static RefObject<android.os.IInterface> mProvider;
        public static RefObject<Object> mHolder;
    }
}
