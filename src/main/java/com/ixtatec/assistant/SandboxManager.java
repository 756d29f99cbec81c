package com.ixtatec.assistant;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.IServiceConnection;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperManager;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.facebook.share.model.AppInviteContent;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.core.client.ProxyReceiver;
import com.melvabex.sandbox.hook.ActivityInfoKeyHelper;
import com.melvabex.sandbox.hook.ServiceHooks;
import com.melvabex.sandbox.plugin.PluginHelper;
import com.melvabex.sandbox.plugin.PluginManagerImpl;
import com.melvabex.sandbox.r.android.app.ActivityManagerNative;
import com.melvabex.sandbox.r.android.app.ActivityThread;
import com.melvabex.sandbox.r.android.app.ContextImpl;
import com.melvabex.sandbox.r.android.app.ContextImplDirsKitkat;
import com.melvabex.sandbox.r.android.app.ContextImplICS;
import com.melvabex.sandbox.r.android.app.ContextImplKitkat;
import com.melvabex.sandbox.r.android.app.ContextImplNougat;
import com.melvabex.sandbox.r.android.app.IActivityManager;
import com.melvabex.sandbox.r.android.app.IActivityManagerICS;
import com.melvabex.sandbox.r.android.app.IActivityManagerL;
import com.melvabex.sandbox.r.android.app.IActivityManagerNougat;
import com.melvabex.sandbox.r.android.app.LoadedApk;
import com.melvabex.sandbox.r.android.app.LoadedApkICS;
import com.melvabex.sandbox.r.android.app.LoadedApkKitkat;
import com.melvabex.sandbox.r.android.content.ContentProviderNative;
import com.melvabex.sandbox.r.android.content.ContentResolverJBMR2;
import com.melvabex.sandbox.r.android.content.res.CompatibilityInfo;
import com.melvabex.sandbox.r.android.os.MessageL;
import com.melvabex.sandbox.r.android.provider.Settings;
import com.melvabex.sandbox.r.android.renderscript.RenderScript;
import com.melvabex.sandbox.r.android.renderscript.RenderScriptCacheDir;
import com.melvabex.sandbox.r.android.view.CompatibilityInfoHolder;
import com.melvabex.sandbox.r.android.view.DisplayAdjustments;
import com.melvabex.sandbox.r.android.view.HardwareRenderer;
import com.melvabex.sandbox.r.android.view.ThreadedRenderer;
import com.melvabex.sandbox.r.com.android.internal.R_ALT;
import com.melvabex.sandbox.r.com.android.internal.content.ReferrerIntent;
import com.melvabex.sandbox.r.dalvik.system.VMRuntime;
import com.melvabex.sandbox.s.service.AltNotificationRecord;
import com.melvabex.sandbox.s.service.AltPackage;
import com.melvabex.sandbox.s.service.PendingResultInfo;
import com.melvabex.sandbox.s.service.PluginService;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

public final class SandboxManager {
    private final static String[] cacheDirNames = new String[] { "cache", "databases", "files",
            "shared_prefs" };
    private final static String[] filesDirNames = new String[] { "cache", "files" };

    private final static Pattern SEMICOLON_SPLITTER = Pattern.compile(";");

    private Context context;
    private Object activityThread;
    private Map<IBinder, ActivityRecord> activityRecords;
    private boolean initialized;
    private Handler handler;
    private Object lock;
    private InstrumentationWrapper instrumentationProxy;
    private Map<String, Application> loadedApplications;
    private Map<String, Parcelable> compatibilityInfos;
    private ActivityManager activityManager;
    private PluginService pluginService;
    private HashMap<IInterface, ReceiverWrapper> receiverDispatchers;
    private InstrumentationWrapper.ActivityListener callbacks;
    private boolean eventReported;
    private String sharedUserId;
    private Map<IBinder, BroadcastReceiver.PendingResult> pendingResults;
    private WeakHashMap<IBinder, String> tokenPackageNames;
    private HandlerCallbackProxy handlerCallback;
    private Map<String, ViewTreeObserver.OnGlobalLayoutListener> layoutListeners;

    private static int LAUNCH_ACTIVITY_CODE = ActivityThread.H.LAUNCH_ACTIVITY.get();

    private static SandboxManager instance;
    private static Handler mainHandler;

    public final Context getContext() {
        return context;
    }

    private SandboxManager(Context context, PluginService pluginService, Object activityThread) {
        this.tokenPackageNames = new WeakHashMap<IBinder, String>();
        this.callbacks = new InstrumentationWrapper.ActivityListener() {
            @Override
            public final void onActivityDestroy(Activity activity) {
                IBinder token = com.melvabex.sandbox.r.android.app.Activity.mToken.get(activity);
                if (token != null) {
                    activityRecords.remove(token);
                    reportActivityDestroyed(token);
                }
            }
            
            @Override
            public final void onActivityCreate(Activity activity, Bundle savedInstanceState) {
                Context baseContext = ContextImpl.getImpl.invoke(activity.getBaseContext());
                setPackageContext(baseContext, activity.getPackageName());
                
                ActivityInfo info = com.melvabex.sandbox.r.android.app.Activity.mActivityInfo.get(activity);
                
                if (info != null && info.theme != 0) {
                    activity.setTheme(info.theme);
                }
                
                TypedArray ta = activity.obtainStyledAttributes(R_ALT.styleable.Window.get());
                
                if (ta != null) {                    
                    boolean showWallpaper = ta.getBoolean(
                            R_ALT.styleable.Window_windowShowWallpaper.get(), false);

                    if (showWallpaper) {
                        activity.getWindow().setBackgroundDrawable(
                                WallpaperManager.getInstance(activity).getDrawable());
                    }

                    ta.recycle();
                }                
                
                if (!eventReported) {
                    eventReported = true;
                    
                    ComponentName componentName = activity.getComponentName();
                    
                    reportEvent(componentName);
                }
                
                IBinder token = com.melvabex.sandbox.r.android.app.Activity.mToken.get(activity);
                ActivityRecord record = activityRecords.get(token);
                
                if (record != null) {
                    record.activity = activity;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = activity.getIntent();                    
                    ApplicationInfo appInfo = baseContext.getApplicationInfo();
                    if (intent != null && activity.isTaskRoot()) {
                        Bitmap bitmap = createIconBitmap(appInfo.loadIcon(activity.getPackageManager()), activity);
                        ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(
                                null, bitmap);
                        activity.setTaskDescription(taskDescription);
                    }
                }
            }
            
            @Override
            public final void onResumeBefore(Activity activity) {
                reportComponentStarted(activity.getComponentName());
            }
            
            @Override
            public final void onPauseBefore(Activity activity) {
                reportComponentStopped(activity.getComponentName());
            }
            
            @SuppressWarnings("deprecation")
            @Override
            public final void onResumeAfter(final Activity activity) {
                try {
                    final View decorView = activity.getWindow().getDecorView();
                    
                    final Rect bounds = new Rect();
                    
                    ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {                        
                        @Override
                        public final void onGlobalLayout() {
                            getViewScreenRect(decorView, bounds);
                        }
                    };
                    
                    decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                    
                    layoutListeners.put(activity.getClass().getName() + String.valueOf(activity.hashCode()), listener);
                } catch (Throwable throwable) {
                    DebugLog.error();
                }
            }
            
            @SuppressWarnings("deprecation")
            @Override
            public final void onPauseAfter(final Activity activity) {
                try {                    
                    ViewTreeObserver.OnGlobalLayoutListener listener = layoutListeners.remove(activity.getClass().getName() + String.valueOf(activity.hashCode()));
                    if (listener != null) {
                        View decorView = activity.getWindow().getDecorView();
                        
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
                        } else {                            
                            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                        }
                    }
                } catch (Throwable throwable) {
                    DebugLog.error();
                }
            }
        };

        this.handlerCallback = new HandlerCallbackProxy();

        this.pluginService = pluginService;
        this.lock = new Object();
        this.context = context;
        this.activityManager = (ActivityManager) this.context
                .getSystemService(Context.ACTIVITY_SERVICE);

        this.loadedApplications = new HashMap<String, Application>();
        this.compatibilityInfos = new HashMap<String, Parcelable>();
        this.receiverDispatchers = new HashMap<IInterface, ReceiverWrapper>();
        this.activityThread = activityThread;
        this.instrumentationProxy = InstrumentationWrapper.getInstance();
        this.handler = new Handler(Looper.getMainLooper());
        this.initialized = false;
        this.pendingResults = new HashMap<IBinder, BroadcastReceiver.PendingResult>();
        this.activityRecords = new HashMap<IBinder, ActivityRecord>();
        this.eventReported = false;
        this.layoutListeners = new ArrayMap<String, ViewTreeObserver.OnGlobalLayoutListener>();
        
        instrumentationProxy.addListener(callbacks);
        hookHandlerCallback();
    }
    
    private Application loadApplication(String packageName, ConditionVariable finishLock) {        
        Application application;
        List<ProviderInfo> infos;
        
        synchronized (loadedApplications) {
            application = loadedApplications.get(packageName);
            if (application != null) {
                return application;
            }            
            
            Context context = createPackageContext(packageName);
            
            if (context == null) {
                DebugLog.error();
                return null;
            }
            
            AltPackage altPackage = SandboxPackageManager.getInstance()
                    .getAltPackage(packageName);
            
            boolean harden = false;
            ApplicationInfo appInfo = context.getApplicationInfo();
            
            // apply the message recycle check of older target SDKs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (appInfo != null && appInfo.targetSdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                    MessageL.updateCheckRecycle.invoke(appInfo.targetSdkVersion);
                }
            }
            
            Object packageInfo = ContextImpl.mPackageInfo.get(context);
            
            if (packageInfo == null) {
                DebugLog.error();
                return null;
            }
            
            if (altPackage != null && altPackage.isPlugin 
                    && PluginHelper.getHardenMode(ClientProcess.getVuid(), ClientProcess.getInitPackage())) {
                harden = true;
            }
            
            DebugLog.error();
            NativeUtils.applyDexOverrides(SandboxPackageManager.getInstance().getDexOverrides(packageName));
            
            ApplicationInfo packageInfoApplicationInfo = 
                    LoadedApk.mApplicationInfo.get(packageInfo);
            
            String libDir = packageInfoApplicationInfo.nativeLibraryDir;
            
            SandboxPackageManager.fixApplicationInfo(ClientProcess.getVuid(), packageInfoApplicationInfo, altPackage);
            
            String oldClassName = packageInfoApplicationInfo.className;
            if (altPackage != null && altPackage.mockmode) {
                packageInfoApplicationInfo.className = "com.mock.MockApplication";
            } else if (harden) {
                // present a standard apk path and redirect its reads to the plugin apk.
                String redirect = SandboxPackageManager.getApkPath(packageInfoApplicationInfo.packageName);
                String origin = this.context.getPackageResourcePath().replace(this.context.getPackageName(), packageName);
                
                String out;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    out = String.format("/data/app/%s-1/base.apk", packageInfoApplicationInfo.packageName);
                } else {
                    out = String.format("/data/app/%s-1.apk", packageInfoApplicationInfo.packageName);
                }
                
                packageInfoApplicationInfo.sourceDir = packageInfoApplicationInfo.publicSourceDir = out;
                LoadedApk.mAppDir.set(packageInfo, out);
                LoadedApk.mResDir.set(packageInfo, out);
                
                NativeUtils.nativeIORedirect(out, redirect);
                
                DebugLog.debug();
            }
            
            int targetSdkVersion = packageInfoApplicationInfo.targetSdkVersion;
            
            Object vmRuntime = VMRuntime.getRuntime.invoke();
            VMRuntime.setTargetSdkVersion.invoke(vmRuntime, targetSdkVersion);
            
            // create data directory.
            String packageDataDir = SandboxPackageManager.getUserPackageDir(
                    ClientProcess.getVuid(),
                    packageName);
            
            String externalDataDir = SandboxPackageManager.getExternalDataDir(
                    ClientProcess.getVuid(),
                    packageName);
            
            new File(packageDataDir).mkdirs();
            new File(externalDataDir).mkdirs();
            
            for (String dirName : cacheDirNames) {
                new File(packageDataDir, dirName).mkdirs();
            }
            
            for (String dirName : filesDirNames) {
                new File(externalDataDir, dirName).mkdirs();
            }
            
            // create device protected storage directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String deviceDataDir = SandboxPackageManager.getDeviceProtectedPkgDir(
                    ClientProcess.getVuid(),
                    packageName);
            
                new File(deviceDataDir).mkdirs();
            }
            
            if (!initialized) {
                Object mBoundApplication = ActivityThread.mBoundApplication.get(activityThread);
                
                ActivityThread.AppBindData.appInfo.set(mBoundApplication,
                        context.getApplicationInfo());
                ActivityThread.AppBindData.info.set(mBoundApplication, packageInfo);
                
                int extraFlags = ClientProcess.getExtraFlags();
                
                // hook Binder.getCallingUid natively.
                try {
                    Method getCallingUid = Binder.class.getDeclaredMethod("getCallingUid");
                    
                    if (SandboxPackageManager.getCapabilities().isForgeEnabled()) {
                        NativeUtils.startForgeUid(extraFlags, getCallingUid);
                    } else {
                        if (extraFlags > 0) {
                            NativeUtils.startNormalizeUid(extraFlags, getCallingUid);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                
                NativeUtils.initNativeLibs(context, altPackage != null && altPackage.customLibraries);                
                
                File cacheDir;
                
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cacheDir = context.getCodeCacheDir();
                } else {
                    cacheDir = context.getCacheDir();
                }
                 
                if (context.getCacheDir() != null) {
                    System.setProperty("java.io.tmpdir", context.getCacheDir().getAbsolutePath());
                }
            
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    ThreadedRenderer.setupDiskCache.invoke(cacheDir);
                } else {
                    HardwareRenderer.setupDiskCache.invoke(cacheDir);
                }
                
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    RenderScriptCacheDir.setupDiskCache.invoke(cacheDir);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    RenderScript.setupDiskCache.invoke(cacheDir);
                }
            }
            
            // point the external files and cache dirs into the sandbox.
            File externalFilesDir = new File(SandboxPackageManager.getExternalDataDir(ClientProcess.getVuid(), packageName), "files");
            File externalCacheDir = new File(SandboxPackageManager.getExternalDataDir(ClientProcess.getVuid(), packageName), "cache");
            
            Object contextSync = ContextImpl.mSync.get(context);
            synchronized (contextSync != null ? contextSync : context) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (ContextImplDirsKitkat.Class != null) {
                        ContextImplDirsKitkat.mExternalFilesDirs.set(context, new File[] { externalFilesDir });
                        ContextImplDirsKitkat.mExternalCacheDirs.set(context, new File[] { externalCacheDir });
                    }
                } else {
                    ContextImplICS.mExternalFilesDir.set(context, externalFilesDir);
                    ContextImplICS.mExternalCacheDir.set(context, externalCacheDir);
                }
            }
            
            if (packageInfoApplicationInfo.targetSdkVersion <= Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode
                        .getThreadPolicy()).permitNetwork().build());
            }
            
            Parcelable compatibility = compatibilityInfos.get(packageName);
            
            if (compatibility == null) {
                Configuration config = this.context.getResources().getConfiguration(); 
                compatibility = CompatibilityInfo.ctor.newInstance(packageInfoApplicationInfo,
                        config.screenLayout, config.smallestScreenWidthDp, false);

                compatibilityInfos.put(packageName, compatibility);
            }   
            
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Object mCompatibilityInfoHolder = LoadedApkICS.mCompatibilityInfo.get(packageInfo);
                CompatibilityInfoHolder.set.invoke(mCompatibilityInfoHolder, compatibility);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Object displayAdjustments1 = ContextImplKitkat.mDisplayAdjustments.get(context);
                    DisplayAdjustments.setCompatibilityInfo.invoke(displayAdjustments1, compatibility);
                }
                
                Object displayAdjustments2 = LoadedApkKitkat.mDisplayAdjustments.get(packageInfo);
                DisplayAdjustments.setCompatibilityInfo.invoke(displayAdjustments2, compatibility);
            }
            
            PluginManagerImpl.applicationHook.onInstrumentationReady(packageInfo);
            
            if ("com.newbility.monsterbook.aligames".equals(packageInfoApplicationInfo.packageName)) {
                String codePath = SandboxPackageManager.getPackageFilePath(packageInfoApplicationInfo.packageName,
                        ClientProcess.getVuid(), 
                        ".cache/classes.jar");
                
                String libPath = SandboxPackageManager.getPackageFilePath(packageInfoApplicationInfo.packageName,
                        ClientProcess.getVuid(), 
                        "lib");
                
                PathClassLoader classLoader = new PathClassLoader(codePath, libPath, LoadedApk.getClassLoader.invoke(packageInfo));
                LoadedApk.mClassLoader.set(packageInfo, classLoader);
                LoadedApk.getClassLoader.invoke(packageInfo);                
            }
            
            application = LoadedApk.makeApplication.invoke(packageInfo, false, null);
            
            PluginManagerImpl.applicationHook.onApplicationLoaded(application);
            
            if (altPackage != null && altPackage.mockmode) {
                packageInfoApplicationInfo.className = oldClassName;
            }
            
            if (application == null) {
                PluginHelper.increaseCrashRecord(ClientProcess.getVuid(), ClientProcess.getInitPackage());
                
                DebugLog.error();
                
                Context hostContext = createPackageContext(ClientProcess.getHostedPackage());
                packageInfo = ContextImpl.mPackageInfo.get(hostContext);
                application = LoadedApk.makeApplication.invoke(packageInfo, false, null);
            }
            
            if (application == null) {
                return null;
            }
            
            if (!initialized) {
                initialized = true;
                ActivityThread.mInitialApplication.set(activityThread, application);
            }

            loadedApplications.put(packageName, application);
            
            setPackageContext(application.getBaseContext(), packageName);
            
            infos = null;
        }
        
        try {
            PackageManager pm = application.getPackageManager();
            infos = pm.queryContentProviders(ClientProcess.getProcessName(),
                    application.getApplicationInfo().uid, PackageManager.GET_SHARED_LIBRARY_FILES | 
                    PackageManager.GET_URI_PERMISSION_PATTERNS);
        } catch (Throwable throwable) {
            DebugLog.error();
        }
        
        if (infos != null) {
            for (ProviderInfo info : infos) {
                if (TextUtils.equals(packageName, info.packageName) 
                        || SandboxPackageManager.getInstance().isSameSignature(packageName, info.packageName)) {
                    ActivityThread.invokeInstallProvider(activityThread, application, info);
                }
            }
        }
        
        if (finishLock != null) {
            finishLock.open();
        }
        
        instrumentationProxy.callApplicationOnCreate(application);
        
        hookHandlerCallback();
        
        installInstrumentation(activityThread);
        
        return application;
    }

    public static Intent unwrapIntentForPackage(String packageName, Intent intent) {
        IntentInfo record = AppInviteContent.Builder.parseReceiverIntent(intent);
        
        if (record != null) {
            if (record.userId != ClientProcess.getVuid()) {
                return null;
            }
            
            intent = record.intent;
            
            if (record.action != null && !record.action.equals(packageName)) {
                return null;
            }
        }
        
        return intent;
    }
    
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        int iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        
        if (icon instanceof PaintDrawable) {
            PaintDrawable painter = (PaintDrawable) icon;
            painter.setIntrinsicWidth(iconSize);
            painter.setIntrinsicHeight(iconSize);
        } else if (icon instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            
            if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
            }
        }
        
        int sourceWidth = icon.getIntrinsicWidth();
        int sourceHeight = icon.getIntrinsicHeight();
        int targetWidth = iconSize;
        int targetHeight = iconSize;
        
        if (sourceWidth > 0 && sourceHeight > 0) {
            if (iconSize < sourceWidth || iconSize < sourceHeight) {
                float ratio = (float) sourceWidth / sourceHeight;
                
                if (sourceWidth > sourceHeight) {
                    targetHeight = (int) (iconSize / ratio);
                } else if (sourceHeight > sourceWidth) {
                    targetWidth = (int) (iconSize * ratio);
                }
            } else if (sourceWidth < iconSize && sourceHeight < iconSize) {
                targetWidth = sourceWidth;
                targetHeight = sourceHeight;
            }
        }
        
        Bitmap iconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(iconBitmap);
        int left = (iconSize - targetWidth) / 2;
        int top = (iconSize - targetHeight) / 2;
        Rect oldBounds = new Rect();
        oldBounds.set(icon.getBounds());
        icon.setBounds(left, top, left + targetWidth, top + targetHeight);
        icon.draw(canvas);
        icon.setBounds(oldBounds);
        canvas.setBitmap(null);
        
        return iconBitmap;
    }

    public static SandboxManager getInstance() {
        return instance;
    }

    public static void init(Context context, PluginService pluginService) {
        if (instance == null) {
            Runtime.getRuntime().addShutdownHook(new ShutdownHookThread());            
            NativeUtils.nativeRunCrashHandler();
            
            Object at = ClientProcess.getActivityThread();
            if (at == null) {
                at = ActivityThread.currentActivityThread.invoke();
            }
            
            installInstrumentation(at);
            
            instance = new SandboxManager(context, pluginService, at);
            
            ThreadGroup topThreadGroup;
            for (topThreadGroup = Thread.currentThread().getThreadGroup(); topThreadGroup.getParent() != null; topThreadGroup = topThreadGroup.getParent()) {
            }
            
            ThreadGroup sandboxThreadGroup = instance.new CrashThreadGroup(topThreadGroup);
            
            // move all top level thread groups under the crash handling group.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                ThreadGroup[] groups = com.melvabex.sandbox.r.java.lang.ThreadGroupN.groups.get(topThreadGroup);
                int number = com.melvabex.sandbox.r.java.lang.ThreadGroupN.ngroups.get(topThreadGroup);
                
                synchronized (groups) {
                    if (groups != null && groups.length > 0) {
                        ThreadGroup[] threadGroups = new ThreadGroup[groups.length];
                        int index = 0;
                        int jndex = 0;
                        
                        for (ThreadGroup group : groups) {
                            if (group != sandboxThreadGroup) {
                                threadGroups[index++] = group;
                            } else {
                                ++jndex;
                            }
                        }
                        
                        if (jndex <= number) {
                            number -= jndex;
                        }
                        
                        com.melvabex.sandbox.r.java.lang.ThreadGroupN.groups.set(sandboxThreadGroup, threadGroups);
                        com.melvabex.sandbox.r.java.lang.ThreadGroupN.ngroups.set(sandboxThreadGroup, number);
                        
                        for (int i = 0; i < number; ++i) {
                            if (threadGroups[i] != null) {
                                com.melvabex.sandbox.r.java.lang.ThreadGroupN.parent.set(threadGroups[i], sandboxThreadGroup);
                            }
                        }
                        
                        groups = new ThreadGroup[4];
                        groups[0] = sandboxThreadGroup;
                        
                        com.melvabex.sandbox.r.java.lang.ThreadGroupN.groups.set(topThreadGroup, groups);
                        com.melvabex.sandbox.r.java.lang.ThreadGroupN.ngroups.set(topThreadGroup, 1);
                    }
                }
            } else {
                List groups = com.melvabex.sandbox.r.java.lang.ThreadGroup.groups.get(topThreadGroup);
                
                synchronized (groups) {
                    List threadGroups = new ArrayList(groups);
                    threadGroups.remove(sandboxThreadGroup);
                    com.melvabex.sandbox.r.java.lang.ThreadGroup.groups.set(sandboxThreadGroup, threadGroups);
                    
                    groups.clear();
                    groups.add(sandboxThreadGroup);
                    
                    com.melvabex.sandbox.r.java.lang.ThreadGroup.groups.set(topThreadGroup, groups);
                    
                    Iterator<?> git = threadGroups.iterator();
                    
                    while (git.hasNext()) {
                        com.melvabex.sandbox.r.java.lang.ThreadGroup.parent.set(git.next(), sandboxThreadGroup);
                    }
                }
            }
            
            mainHandler = ActivityThread.getHandler.invoke(at);
            Object appBindData = ActivityThread.mBoundApplication.get(at);
            ActivityThread.AppBindData.processName.set(appBindData, ClientProcess.getProcessName());
        }
    }
    
    private static void replaceProviders(Context context, Map<?, ?> providerMap) {
        Set<Object> transferredProviders = new HashSet<Object>();
        
        // wrap the providers of packages that are not in the sandbox.
        for (Object record : providerMap.values()) {
            IInterface provider = ActivityThread.ProviderClientRecordJB.mProvider.get(record);
            Object holder = ActivityThread.ProviderClientRecordJB.mHolder.get(record);
            ProviderInfo providerInfo = IActivityManager.ContentProviderHolder.info.get(holder);
            
            if (provider != null && providerInfo != null 
                    && !providerInfo.packageName.equals(ClientProcess.getHostedPackage())
                    && !transferredProviders.contains(provider) && !SandboxPackageManager.getInstance().hasPackage(providerInfo.packageName)) {
                provider = ServiceHooks.hookProvider(context, providerInfo.authority, provider);
                ActivityThread.ProviderClientRecordJB.mProvider.set(record, provider);
                IActivityManager.ContentProviderHolder.provider.set(holder, provider);
                transferredProviders.add(provider);
                
                if ("settings".equals(providerInfo.authority)) {
                    clearSettingsCache();
                }
            }
        }
    }

    private void registerReceiver(IBinder token, IntentFilter filter) {
        try {
            pluginService.registerReceiverFilter(ClientProcess.getVuid(), ClientProcess.getInstance(), token, filter);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public static void getViewScreenRect(View v, Rect bounds) {
        int[] location = new int[2];
        
        v.getLocationOnScreen(location);
        
        bounds.set(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
    }
    
    private static void installInstrumentation(Object activityThread) {
        Instrumentation origin = ActivityThread.mInstrumentation.get(activityThread);
        Instrumentation instrumentation = InstrumentationWrapper.getInstance();
        
        if (instrumentation == null || origin != instrumentation) {
            InstrumentationWrapper.install(origin);
            ActivityThread.mInstrumentation.set(activityThread, InstrumentationWrapper.getInstance());
        }
    }

    public static void deliverNewIntent(String packageName, IBinder token, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            intent = ReferrerIntent.ctor.newInstance(intent, packageName);
        }

        Runnable executeTask = new IntentDeliveryTask(token, intent);
        mainHandler.post(executeTask);
    }
    
    // rewrites a launch message for a sandboxed activity; returns true when the message was requeued.
    private boolean handleLaunchActivity(Message msg) {
        Object activityClientRecord = msg.obj;
        Intent intent = ActivityThread.ActivityClientRecord.intent.get(activityClientRecord);
        
        if (intent == null) {
            return false;
        }
        
        PendingIntentData pendingData = AppInviteContent.Builder.parseCallerIntent(intent);
        
        if (pendingData == null) {
            return false;
        }
        
        int processId = ClientProcess.getVuid();
        
        if (!TextUtils.equals(pendingData.info.processName, ClientProcess.getProcessName()) || pendingData.vuid != processId) {
            return false;
        }
        
        ActivityInfo info = (ActivityInfo) pendingData.info;
        IBinder token = ActivityThread.ActivityClientRecord.token.get(activityClientRecord);
        
        if (token != null) {
            synchronized (activityRecords) {
                if (!activityRecords.containsKey(token)) {
                    ActivityRecord ar = new ActivityRecord(pendingData.callerPackage, pendingData.callerActivity);
                    activityRecords.put(token, ar);
                    
                    ComponentName activityCn = new ComponentName(info.packageName, info.name);
                    int iflags = info.flags;
                    int ilaunchMode = info.launchMode;
                    String affinity = ActivityInfoKeyHelper.buildKey(info);
                    String resolvedType = pendingData.affinity;
                    IInterface activityManager = ActivityManagerNative.getDefault.invoke();
                    int taskId = IActivityManager.getTaskForActivity.invoke(activityManager, token, false).intValue();
                    Intent resultData = pendingData.taskRoot;
                    int resultCode = pendingData.clearTarget;
                    int theme = info.getThemeResource();
                    
                    try {
                        pluginService.onActivityCreated(processId, ClientProcess.getInstance(), token, activityCn,
                                iflags, ilaunchMode, affinity, resolvedType, taskId, resultData,
                                resultCode, theme);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        Application app = null;
        
        synchronized (loadedApplications) {
            app = loadedApplications.get(info.packageName);
            if (app == null) {
                ActivityThread.mH.get(activityThread).sendMessageAtFrontOfQueue(Message.obtain(msg));
                this.loadApplication(info.packageName, null);
                return true;
            }                        
        }
        
        ClassLoader clientClassLoader = (app.getClassLoader() != null)
                ? app.getClassLoader() : app.getClass().getClassLoader();
                
        try {
            String className = (info.targetActivity != null)
                    ? info.targetActivity
                    : info.name;
            clientClassLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            AltPackage altPackage = SandboxPackageManager.getInstance()
                    .getAltPackage(info.packageName);
            if (altPackage != null && altPackage.mockmode) {
                info.name = "com.mock.MockActivity";
            }
        }
        
        ActivityThread.ActivityClientRecord.intent.set(activityClientRecord,
                AppInviteContent.Builder.restoreExtras(pendingData.intent, app.getClassLoader()));
        ActivityThread.ActivityClientRecord.activityInfo.set(activityClientRecord, info);
        
        int id = ((ActivityInfo) pendingData.info).screenOrientation;
        if (id != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                && ActivityThread.ActivityClientRecord.token.get(activityClientRecord) != null) {
            IInterface activityManager = ActivityManagerNative.getDefault.invoke();
            IActivityManager.setRequestedOrientation.invoke(activityManager, token, id);
        }
        
        return false;
    }
    
    private static void setPackageContext(Context impl, String packageName) {
        DebugLog.error();
        
        ContextImpl.mBasePackageName.set(impl, ClientProcess.getHostedPackage());
        
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            ContextImplNougat.mOpPackageName.set(impl, ClientProcess.getHostedPackage());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ContextImplKitkat.mOpPackageName.set(impl, ClientProcess.getHostedPackage());
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ContentResolver resolver = impl.getContentResolver();
            ContentResolverJBMR2.mPackageName.set(resolver, packageName);
        }
    }
    
    /**
     * Loads the application of a package on the main thread and signals
     * the waiting thread when it is done.
     */
    final class ProviderInstallTask implements Runnable {
        private ConditionVariable ready;
        
        private String providerPackage;
        private SandboxManager outer;
        
        public ProviderInstallTask(String packageName) {
            outer = SandboxManager.this;
            
            this.providerPackage = packageName;
            this.ready = new ConditionVariable(false);
        }
        
        public void waitForReady() {
            ready.block();
        }
        
        @Override
        public final void run() {
            outer.loadApplication(this.providerPackage, this.ready);
            ready.open();
        }
    }
    
    private Context createPackageContext(String packageName) {
        try {
            return this.context.getApplicationContext().createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private int getHookState() {
        try {
            return this.pluginService.getHookState();
        } catch (RemoteException e) {
            e.printStackTrace();            
        }
        
        return 0;
    }

    public final int finishActivity(int vuid, IBinder token) {
        try {
            return this.pluginService.finishActivity(vuid, token, -1, true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }

    private static void clearSettingsCache() {
        if (Settings.System.Class != null) {
            Object cache = Settings.System.sNameValueCache.get();
        
            if (cache != null) {
                Settings.NameValueCache.mContentProvider.set(cache, null);
            }
        }
        
        if (Settings.Secure.Class != null) {
            Object cache = Settings.Secure.sNameValueCache.get();
            
            if (cache != null) {
                Settings.NameValueCache.mContentProvider.set(cache, null);
            }
        }
        
        if (Settings.Global.Class != null) {
            Object cache = Settings.Global.sNameValueCache.get();
            
            if (cache != null) {
                Settings.NameValueCache.mContentProvider.set(cache, null);
            }
        }
    }
    
    public final int queryServiceState(int vpid, String packageName, String processName, String serviceName) {
        try {
            if (vpid == ClientProcess.getVpid()) {
                return ServiceProxyManager.getInstance().getDestroyCount(serviceName);
            }
            
            return pluginService.queryServiceState(ClientProcess.getVuid(), packageName, processName, serviceName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return 0;
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final int scheduleJob(JobInfo job) {
        int jobId = job.getId();

        try {
            String packageName = job.getService().getPackageName();
            String className = job.getService().getClassName();
            PersistableBundle extras = job.getExtras();
            jobId = pluginService.scheduleJob(ClientProcess.getVuid(), packageName, jobId, className, extras);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return jobId;
    }

    public final int checkPermission(String permName, int pid, int uid) {
        int result = 0;
        
        try {
            if ("com.android.vending.BILLING".equals(permName)) {
                DebugLog.error();
                return -1;
            }
            
            result = pluginService.checkPermission(ClientProcess.getVuid(), permName, pid, uid);
            
            if (result == 0) {
                return result;
            }
            
            DebugLog.debug();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }

    public final int startProcess(String packageName, String processName, String data) {
        try {
            int value = pluginService.startProcess(ClientProcess.getVuid(), packageName, processName,
                    true, data);

            if (value == -4) {
                ClientProcess.getInstance().scheduleExit();
                ClientProcess.getInstance().exitProcess();
            }
            
            return value;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }

    public final PendingIntent getActivityPendingIntent(String packageName, int requestCode, String resolvedType,
                                                        PendingIntent pendingIntent) {
        try {
            return pluginService.wrapPendingIntent(ClientProcess.getVuid(), packageName, requestCode,
                    resolvedType, pendingIntent);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    public final Service startService(ComponentName cn, IBinder iBinder) {
        DebugLog.debug();
        Application application = loadApplication(cn.getPackageName(), null);

        if (application != null) {        
            Service service = null;
            
            try {
                ClassLoader classLoader = application.getClassLoader() != null ?
                        application.getClassLoader() : application.getClass().getClassLoader();
                
                Class<?> aClass = null;
                
                try {
                    aClass = classLoader.loadClass(cn.getClassName());
                    service = ((Service) aClass.newInstance());
                } catch (ClassNotFoundException ex) {
                    AltPackage altPackage = SandboxPackageManager.getInstance()
                            .getAltPackage(application.getPackageName());
                    
                    if (altPackage != null && altPackage.mockmode) {
                        service = new MockService();
                    } else {
                        throw ex;
                    }
                }
                
                // hand the created service to its service record.
                if (iBinder instanceof ServiceProxyManager.ServiceRecord) {
                   ServiceProxyManager.ServiceRecord serviceRecord = ((ServiceProxyManager.ServiceRecord) iBinder);
                   if (serviceRecord != null) {
                       serviceRecord.setService(service);
                   }
                }
                
                Context packageContext = context.createPackageContext(cn.getPackageName(), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                
                Context implContext = ContextImpl.getImpl.invoke(packageContext);
                setPackageContext(implContext, cn.getPackageName());
                
                ContextImpl.setOuterContext.invoke(implContext, service);
                
                Object ams = ActivityManagerNative.getDefault.invoke();
                com.melvabex.sandbox.r.android.app.Service.attach.invoke(service, 
                        implContext, 
                        activityThread,
                        cn.getClassName(),
                        iBinder,
                        application,
                        ams);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            
            service.onCreate();
            
            return service;
        }
        
        return null;
    }

    public final Intent resolveActivity(IBinder token, Intent intent, ActivityInfo info, Bundle options, int requestCode) {
        try {
            return this.pluginService.prepareStartActivity(ClientProcess.getVuid(), ClientProcess.getInstance(),
                    token, intent, info, options, requestCode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    public final IInterface getContentProvider(ProviderInfo providerInfo) {
        try {
            IBinder provider = pluginService.acquireProvider(ClientProcess.getVuid(), providerInfo);
            
            if (provider != null) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    provider = new BinderWrapper(provider);
                }
            }
            
            return ContentProviderNative.asInterface.invoke(provider);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    public final AltNotificationRecord getNotificationRecord(String packageName, int id, String tag) {
        try {
            return this.pluginService.getNotificationRecord(ClientProcess.getVuid(), packageName, id, tag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    public final AltNotificationRecord enqueueNotification(String packageName, int id, String tag,
                                                           Notification notification, ComponentName component,
                                                           IBinder client) {
        try {
            return this.pluginService.enqueueNotification(ClientProcess.getVuid(), packageName, id, tag,
                    notification, component, client);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    public final String getSetting(int table, String name) {
        try {            
            if (!TextUtils.isEmpty(name)) {
                return this.pluginService.getSetting(ClientProcess.getVuid(), table, name);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    public final List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        try {
            return pluginService.getTasks(ClientProcess.getVuid(), maxNum).getList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return new ArrayList<ActivityManager.RunningTaskInfo>();
    }

    public final List<ActivityManager.RecentTaskInfo> getRecentTasks(int max, int flags) {
        try {
            return pluginService.getRecentTasks(ClientProcess.getVuid(), max, flags).getList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return new ArrayList<ActivityManager.RecentTaskInfo>();
    }

    public final void putSetting(int table, String name, String value) {
        try {
            if (!TextUtils.isEmpty(name)) {
                this.pluginService.putSetting(ClientProcess.getVuid(), table, name, value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void setUidState(int uid, String resolvedType, String packageName, int uidState) {
        try {
            pluginService.updateProvider(uid, resolvedType, packageName, uidState);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void enqueueDownload(long id, String packageName, String notificationClass) {
        try {
            pluginService.enqueueDownload(ClientProcess.getVuid(), id, packageName, notificationClass);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void unbindService(IServiceConnection serviceConnection) {
        try {
            this.pluginService.disconnectService(ClientProcess.getVuid(), ClientProcess.getInstance(), 
                    serviceConnection.asBinder());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void publishService(IServiceConnection serviceConnection, int pid, ComponentName componentName) {
        try {                        
            DebugLog.error();
            
            pluginService.connectService(ClientProcess.getVuid(), ClientProcess.getInstance(), 
                    serviceConnection.asBinder(), pid, componentName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void reportEvent(ComponentName cn) {
        try {
            this.pluginService.reportEvent(ClientProcess.getVuid(), ClientProcess.getVpid(), 
                    cn.getPackageName(), cn.getClassName());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void setServiceForeground(ComponentName className, int id) {
        try {
            pluginService.setServiceForeground(className, id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void dispatchReceiver(final ComponentName component, final PendingResultInfo pendingInfo,
                                       final Intent intent) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {                
                Application application = getApplication(component.getPackageName());
                
                if (application == null) {
                    return;
                }
                
                Context context = ContextImpl.getReceiverRestrictedContext
                        .invoke(application.getBaseContext());
                BroadcastReceiver.PendingResult pendingResult = pendingInfo.getPendingResult();
                BroadcastReceiver receiver = null;                
                
                try {
                    ClassLoader classLoader = application.getClassLoader() != null ? 
                                application.getClassLoader() : application.getClass().getClassLoader();
                    
                    Intent clientIntent = AppInviteContent.Builder.restoreExtras(intent, classLoader);
                    clientIntent.setExtrasClassLoader(classLoader);
                    
                    Class<?> aClass = null;
                    
                    try {
                        aClass = classLoader.loadClass(component.getClassName());
                        receiver = (BroadcastReceiver) aClass.newInstance();
                    } catch (ClassNotFoundException ex) {
                        AltPackage altPackage = SandboxPackageManager.getInstance()
                                .getAltPackage(application.getPackageName());
                        
                        if (altPackage != null && altPackage.mockmode) {
                            receiver = new MockReceiver();
                        } else {
                            throw ex;
                        }
                    }
                    
                    com.melvabex.sandbox.r.android.content.BroadcastReceiver.setPendingResult.invoke(receiver, pendingResult);
                    
                    synchronized (pendingResults) {
                        pendingResults.put(pendingInfo.mToken, pendingResult);
                    }
                    
                    receiver.onReceive(context, clientIntent);
                    
                    pendingResult = com.melvabex.sandbox.r.android.content.BroadcastReceiver.getPendingResult.invoke(receiver);
                    if (pendingResult != null) {
                        synchronized (pendingResults) {
                            pendingResults.remove(pendingInfo.mToken);
                        }
                        
                        finishReceiver(new PendingResultInfo(pendingResult));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finishReceiver(pendingInfo);
                }                
            }
        });
    }

    public final void removeComponentNotifications(ComponentName component, boolean withForeground) {
        try {
            pluginService.removeComponentNotifications(ClientProcess.getVuid(), component, withForeground);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void hookProviders(Context context) {
        Map<?, ?> providerMap = (Map<?, ?>) ActivityThread.mProviderMap.get(activityThread);
        
        if (providerMap == null) {
            return;
        }
        
        synchronized (providerMap) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Set<IInterface> transferredProviders = new HashSet<IInterface>();
                
                for (Object providerRecord : providerMap.values()) {
                    String providerName = ActivityThread.ProviderClientRecord.mName.get(providerRecord);
                    IInterface provider = ActivityThread.ProviderClientRecord.mProvider.get(providerRecord);
                    
                    if (!providerName.startsWith(BuildFlags.sandboxName) 
                            && provider != null && !transferredProviders.contains(provider)) {
                        provider = ServiceHooks.hookProvider(context, providerName, provider);
                        ActivityThread.ProviderClientRecord.mProvider.set(providerRecord, provider);
                        transferredProviders.add(provider);
                        
                        if ("settings".equals(providerName)) {
                            clearSettingsCache();
                        }
                    }
                }
            } else {
                replaceProviders(context, providerMap);
            }
        }
    }

    public final void reportActivityDestroyed(IBinder token) {
        try {
            pluginService.onActivityHidden(token);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void addPendingIntent(IBinder token, String packageName, int type) {
        try {
            pluginService.addPendingIntent(token, packageName, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void unregisterReceiver(IInterface intentReceiver) {
        synchronized (lock) {
            receiverDispatchers.remove(intentReceiver);
        }
        
        IBinder token = intentReceiver.asBinder();
        
        try {            
            pluginService.unregisterReceiverFilter(ClientProcess.getVuid(), ClientProcess.getInstance(), token);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void finishReceiver(PendingResultInfo info) {
        try {
            pluginService.finishReceiver(ClientProcess.getVuid(), ClientProcess.getInstance(), info);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void finishTasksForPackage(String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();            
            
            for (ActivityManager.AppTask task : appTasks) {
                ActivityManager.RecentTaskInfo recentTask = task.getTaskInfo();
                
                if (recentTask != null && recentTask.baseIntent != null) {
                    PendingIntentData data = AppInviteContent.Builder.parseCallerIntent(recentTask.baseIntent);
                    
                    if (data != null && data.component != null) {
                        if (TextUtils.equals(data.component.getPackageName(), packageName)) {
                            task.finishAndRemoveTask();
                            return;
                        }
                    }
                }
            }
        }
    }
    
    public final void reportCrash(String packageName, String stackTrace) {
        try {
            pluginService.reportActivityEvent(ClientProcess.getVuid(), packageName, stackTrace, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void removeDownloads(long... ids) {
        try {
            pluginService.removeDownloads(ids);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public final boolean hasReceiverFor(Intent intent) {
        try {
            return this.pluginService.hasReceiverFor(ClientProcess.getVuid(), intent);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return false;
    }

    public final boolean startActivityFromBinder(IBinder token, Intent intent, Bundle options) {
        ActivityRecord activityRecord = getActivityRecord(token);

        if (activityRecord != null) {            
            Activity activity = activityRecord.activity;
            
            try {
                if (activity != null) {
                    intent.setExtrasClassLoader(activityRecord.activity.getClassLoader());
                    
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        activityRecord.activity.startActivity(intent, options);
                    } else {
                        activityRecord.activity.startActivity(intent);
                    }
                    
                    return true;
                }
            } catch (Exception exception) {
            }
        }

        return false;
    }

    public final boolean startActivitiesFromBinder(IBinder token, Intent[] intent, Bundle options) {
        ActivityRecord activityRecord = getActivityRecord(token);

        if (activityRecord != null) {
            Activity activity = activityRecord.activity;
            
            try {
                if (activity != null) {
                    for (int i = 0; i < intent.length; ++i) {
                        intent[i].setExtrasClassLoader(activityRecord.activity.getClassLoader());
                    }
                    
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        activityRecord.activity.startActivities(intent, options);
                    } else {
                        activityRecord.activity.startActivities(intent);
                    }
                    
                    return true;
                }
            } catch (Exception exception) {
                // do nothing
            }
        }

        return false;
    }

    public final boolean registerReceiverProxy(IInterface receiverDispatcher, IntentFilter filter) {
        synchronized (lock) {
            if (!receiverDispatchers.containsKey(receiverDispatcher)) {
                List<Object> targetPackages = new ArrayList<Object>();
                
                Map<?, ?> packages = (Map<?, ?>) ActivityThread.mPackages.get(activityThread);
                
                for (Object packageRef : packages.values()) {
                    Object packageInfo = ((WeakReference<?>) packageRef).get();
                    
                    if (packageInfo != null) {
                        targetPackages.add(packageInfo);
                    }
                }
                
                for (Object targetPackage : targetPackages) {
                    Map<?, ?> receivers = (Map<?, ?>) LoadedApk.mReceivers.get(targetPackage);
                    synchronized (receivers) {                        
                        Iterator<?> eit = receivers.entrySet().iterator();
                        
                        while (eit.hasNext()) {
                            Map.Entry<?, ?> receiverEntry = (Map.Entry<?, ?>) eit.next();
                            Context receiverContext = (Context) receiverEntry.getKey();
                            
                            Iterator<?> rit = ((Map<?, ?>) receiverEntry.getValue()).entrySet().iterator();
                            while (rit.hasNext()) {
                                Map.Entry<?, ?> receiver = (Map.Entry<?, ?>) rit.next();
                                BroadcastReceiver broadcastReceiver = (BroadcastReceiver) receiver.getKey();
                                
                                Object dispatcher = receiver.getValue();
                                IInterface interfaze = (IInterface) LoadedApk.ReceiverDispatcher
                                        .getIIntentReceiver.invoke(dispatcher);
                                
                                if (receiverDispatcher == interfaze) {
                                    if (broadcastReceiver.getClass().getClassLoader() != ClassLoader
                                            .getSystemClassLoader()) {
                                        ReceiverWrapper receiverWrapper = new ReceiverWrapper(
                                                receiverContext,
                                                broadcastReceiver);
                                        LoadedApk.ReceiverDispatcher.mReceiver.set(dispatcher, receiverWrapper);
                                        this.receiverDispatchers.put(receiverDispatcher, receiverWrapper);
                                        registerReceiver(receiverDispatcher.asBinder(), filter);                                           
                                        
                                        return true;
                                    }
                                    
                                    return false;
                                }
                            }
                        }
                    }
                }
            } else {
                registerReceiver(receiverDispatcher.asBinder(), filter);
                return true;
            }
        }
        
        return false;
    }

    public final boolean stopService(String processName, ComponentName componentName, int startId) {
        try {
            return pluginService.stopService(ClientProcess.getVuid(), processName, componentName,
                    startId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return false;
    }

    public final Intent[] resolveActivities(IBinder token, Intent[] intents, ActivityInfo[] activities, Bundle options) {
        try {
            return pluginService.prepareStartActivities(ClientProcess.getVuid(), ClientProcess.getInstance(), 
                    token, intents, activities, options);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    public final Application getApplication(String packageName) {
        return loadApplication(packageName, null);
    }
    
    public final Intent handleShortcutIntent(Intent target) {
        Intent result = null;
        
        String action = target.getAction();
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)
                || "com.android.launcher.action.INSTALL_SHORTCUT".equals(action)
                || "com.android.launcher.action.UNINSTALL_SHORTCUT"
                        .equals(target.getAction())) {
            Bitmap bitmap = (Bitmap) target.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
            Intent.ShortcutIconResource ric = (Intent.ShortcutIconResource) target
                    .getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (bitmap != null || ric != null) {
                String shortcutname = target.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                Intent intent = (Intent) target.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                
                if (shortcutname == null) {
                    return null;
                }
                
                if (intent == null) {
                    return null;
                }
                
                if (ric != null) {
                    if (bitmap == null) {
                        try {
                            PackageManager pm = context.getPackageManager();
                            Resources res = pm.getResourcesForApplication(ric.packageName);
                            int id = res.getIdentifier(ric.resourceName, null, null);
                            Drawable icon = res.getDrawable(id);
                            int backgroundRes = getHookState();
                            float density = context.getResources().getDisplayMetrics().density;
                            int padding = (int) (5.0F * density + 0.5F);
                            int size = (int) (density * 70.0F + 0.5F);
                            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            
                            // draw the background image under the icon when there is one.
                            if (backgroundRes != 0) {
                                canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
                                        backgroundRes), size, size, false), new Rect(0, 0, size, size), new Rect(0, 0, size, size), null);
                            } else {
                                padding = 0;
                            }
                            
                            icon.setBounds(padding, padding, size - padding, size - padding);
                            icon.draw(canvas);
                            target.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                            target.removeExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        target.removeExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                    }
                }

                intent = AppInviteContent.Builder.wrapIntentForSandbox(ClientProcess.getVuid(), intent);
                target.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                result = target;
            }
        }
        
        return result;
    }

    public final IBinder getProviderBinder(ProviderInfo providerInfo) {
        boolean loaded = false;
        
        synchronized (loadedApplications) {
            loaded = loadedApplications.containsKey(providerInfo.packageName);
        }
        
        if (!loaded) {
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                ProviderInstallTask task = new ProviderInstallTask(providerInfo.packageName);
                handler.post(task);
                task.waitForReady();
            } else {
                loadApplication(providerInfo.packageName, null);
            }
        } 
        
        String authority = providerInfo.authority;
        
        String[] authorities = SEMICOLON_SPLITTER.split(authority);
            
        if (authorities != null && authorities.length != 0) {
            authority = authorities[0];
        }
            
        ContentProviderClient client = AppInviteContent.Builder.acquireProviderClientWithRetry(context, authority);
        
        IInterface iface = null;
        if (client != null) {
            iface = (IInterface) com.melvabex.sandbox.r.android.content.ContentProviderClient.mContentProvider.get(client);
            client.release();
        }
        
        return iface != null ? iface.asBinder() : null;
    }
    
    public final List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> processInfos = null;
        
        try {
            processInfos = pluginService.getRunningAppProcesses(ClientProcess.getVuid()).getList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        if (processInfos == null) {
            processInfos = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        }
        
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.uid == android.os.Process.myUid() 
                    && !SandboxPackageManager.getCapabilities().isPackageAllowed(processInfo.pkgList)) {
                processInfo.uid = 99999;
            }
        }
        
        return processInfos;
    }
    
    public final List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
        List<ActivityManager.RunningServiceInfo> serviceInfos = null;
        
        try {
            serviceInfos = pluginService.getRunningServices(ClientProcess.getVuid(), maxNum).getList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        if (serviceInfos == null) {
            serviceInfos = new ArrayList<ActivityManager.RunningServiceInfo>();
        }
        
        for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
            if (serviceInfo.uid == android.os.Process.myUid() 
                    && !SandboxPackageManager.getCapabilities().isPackageAllowed(serviceInfo.service.getPackageName())) {
                serviceInfo.uid = 99999;
            }
        }
        
        return serviceInfos;
    }

    public final void reportComponentStarted(ComponentName componentName) {
        try {
            pluginService.onComponentStarted(ClientProcess.getVuid(), ClientProcess.getInstance(), componentName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void reportActivityFinishing(IBinder token) {
        try {
            pluginService.onActivityHidden(token);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public final void sendActivityResult(IBinder token, String resultWho, int requestCode) {
        DebugLog.debug();
        
        ActivityRecord activityRecord = getActivityRecord(token);
        
        if (activityRecord != null && activityRecord.activity != null) {
            int result = Activity.RESULT_CANCELED;
            Intent data = null;
            
            ActivityThread.sendActivityResult.invoke(activityThread, token, resultWho, requestCode, result, data);
        }
    }
    
    public final int cancelJob(int jobId) {
        Application application = ActivityThread.mInitialApplication.get(activityThread);
        
        if (application != null) {
            try {
                return pluginService.cancelJob(ClientProcess.getVuid(), application.getPackageName(), jobId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        
        return jobId;
    }
    
    public final String getPackageForToken(IBinder token) {
        try {
            synchronized (tokenPackageNames) {
                DebugLog.debug();
                
                if (tokenPackageNames.containsKey(token)) {
                    return tokenPackageNames.get(token);
                }
            }
            
            return pluginService.getPackageForIntentSender(token);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public final void cancelAllJobs() {
        Application application = ActivityThread.mInitialApplication.get(activityThread);
        
        if (application != null) {
            try {
                pluginService.cancelAllJobs(ClientProcess.getVuid(), application.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    public final void reportComponentStopped(ComponentName componentName) {
        try {
            pluginService.onComponentStopped(ClientProcess.getVuid(), ClientProcess.getInstance(), 
                    componentName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public final void cancelAllNotifications(String packageName) {
        try {
            pluginService.cancelAllNotifications(ClientProcess.getVuid(), packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public final int getIntentSenderType(IBinder token) {        
        try {
            return pluginService.getIntentSenderType(token);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return -1;
    }
    
    public final int getPackageFlags(String packageName) {
        try {
            return pluginService.getPackageFlags(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return 0;
    }

    public final void startNotificationRemover(int vuid) {
        try {
            pluginService.startNotificationRemover(vuid);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public final List<JobInfo> getPendingJobs() {
        Application application = ActivityThread.mInitialApplication.get(activityThread);
        
        if (application != null) {
            try {
                return pluginService.getAllPendingJobs(ClientProcess.getVuid(), application.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        
        return new ArrayList<JobInfo>();
    }
    
    public final PendingIntent getNotificationRemoverIntent(int vuid) {
        try {
            return pluginService.getNotificationRemoverIntent(vuid);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return null;
    }

    public final String[] getPackagesForPid(int pid) {
        try {
            return pluginService.getPackagesForPid(pid);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public final void postFinishActivity(IBinder token) {        
        ActivityResultTask task = new ActivityResultTask(token);
        mainHandler.post(task);
    }
    
    public final boolean hookHandlerCallback() {
        boolean modified = false;
        
        Handler h = ActivityThread.mH.get(activityThread);        
        Object callback = com.melvabex.sandbox.r.android.os.Handler.mCallback.get(h);
        
        if (callback != this.handlerCallback) {
            this.handlerCallback.setCallback((Handler.Callback) callback);
            com.melvabex.sandbox.r.android.os.Handler.mCallback.set(h, this.handlerCallback);
            modified = true;
        }
        
        return modified;
    }
    
    public final Application getInitialApplication() {
        return ActivityThread.mInitialApplication.get(activityThread);
    }
    
    public final ActivityRecord getActivityRecord(IBinder token) {
        synchronized (activityRecords) {
            return this.activityRecords.get(token);
        }
    }

    /**
     * The theme of the sandboxed activity at token, whose window animations its close should
     * use; 0 when the activity is not known here.
     */
    public final int getActivityTheme(int taskId, IBinder token) {
        ActivityRecord record = getActivityRecord(token);
        return record != null && record.activity != null ? record.activity.getThemeResId() : 0;
    }
    
    public final String getSharedUserId() {
        if (sharedUserId == null) {
            String packageName = ClientProcess.getInitPackage();
            String userId;
            
            try {
                userId = context.getPackageManager().getPackageInfo(packageName, 0).sharedUserId;
                
                if (TextUtils.isEmpty(userId)) {
                    userId = packageName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                userId = packageName;
            }
            
            sharedUserId = userId;
        }
        
        return sharedUserId;
    }
    
    public final void removeServiceForeground(int id) {
        try {
            pluginService.removeServiceForeground(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public final boolean finishPendingResult(IBinder token) {
        BroadcastReceiver.PendingResult pendingResult;
        
        synchronized (pendingResults) {
            pendingResult = pendingResults.remove(token);
        }
        
        if (pendingResult != null) {
            finishReceiver(new PendingResultInfo(pendingResult));
            return true;
        }
        
        return false;
    }
    
    /**
     * Finishes the root activity of a token on the main thread and passes
     * its result to the activity manager.
     */
    final class ActivityResultTask implements Runnable {
        private IBinder binder;
        private SandboxManager outer;
        
        public ActivityResultTask(IBinder target) {
            outer = SandboxManager.this;
            
            this.binder = target;
        }
        
        @Override
        public final void run() {
            ActivityRecord sub = outer.getActivityRecord(binder);
            
            if (sub != null && sub.activity != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Activity root = sub.activity;
                    while (true) {
                        Activity p = (Activity) com.melvabex.sandbox.r.android.app.Activity.mParent.get(root);
                        if (p == null) {
                            break;
                        }
                        
                        root = p;
                    }
                    
                    if (root != null) {                        
                        if (!(Boolean) com.melvabex.sandbox.r.android.app.Activity.mFinished.get(root)) {
                            int resultCode;
                            Intent resultData;
                            
                            synchronized (root) {
                                resultCode = com.melvabex.sandbox.r.android.app.Activity.mResultCode.get(root);
                                resultData = com.melvabex.sandbox.r.android.app.Activity.mResultData.get(root);
                            }
                            
                            Object ams = ActivityManagerNative.getDefault.invoke();
                            IActivityManagerNougat.finishActivity.invoke(ams, binder, resultCode, resultData, 0);
                            com.melvabex.sandbox.r.android.app.Activity.mFinished.set(root, true);
                        }
                    }                        
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Activity root = sub.activity;
                    while (true) {
                        Activity p = (Activity) com.melvabex.sandbox.r.android.app.Activity.mParent.get(root);
                        if (p == null) {
                            break;
                        }
                        
                        root = p;
                    }
                    
                    if (root != null) {                        
                        if (!(Boolean) com.melvabex.sandbox.r.android.app.Activity.mFinished.get(root)) {
                            int resultCode;
                            Intent resultData;
                            
                            synchronized (root) {
                                resultCode = com.melvabex.sandbox.r.android.app.Activity.mResultCode.get(root);
                                resultData = com.melvabex.sandbox.r.android.app.Activity.mResultData.get(root);
                            }
                            
                            Object ams = ActivityManagerNative.getDefault.invoke();
                            IActivityManagerL.finishActivity.invoke(ams, binder, resultCode, resultData, false);
                            com.melvabex.sandbox.r.android.app.Activity.mFinished.set(root, true);
                        }
                    }                        
                } else {
                    Activity root = sub.activity;
                    while (true) {
                        Activity p = (Activity) com.melvabex.sandbox.r.android.app.Activity.mParent.get(root);
                        if (p == null) {
                            break;
                        }

                        root = p;
                    }
                    
                    if (root != null) {                        
                        if (!(Boolean) com.melvabex.sandbox.r.android.app.Activity.mFinished.get(root)) {
                            int resultCode;
                            Intent resultData;
                            
                            synchronized (root) {
                                resultCode = com.melvabex.sandbox.r.android.app.Activity.mResultCode.get(root);
                                resultData = com.melvabex.sandbox.r.android.app.Activity.mResultData.get(root);
                            }
                            
                            Object ams = ActivityManagerNative.getDefault.invoke();
                            IActivityManagerICS.finishActivity.invoke(ams, binder, resultCode, resultData);
                            com.melvabex.sandbox.r.android.app.Activity.mFinished.set(root, true);
                        }
                    }                        
                }
            }
        }
    }
    
    public static final class ActivityRecord {
        public Activity activity;
        public String packageName;
        public String tag;
        
        public ActivityRecord(String packageName, String tag) {
            this.packageName = packageName;
            this.tag = tag;
        }
    }
    
    final class ReceiverWrapper extends ProxyReceiver {
        private WeakReference<Context> contextRef;
        private WeakReference<BroadcastReceiver> receiverRef;
        
        public ReceiverWrapper(Context baseContext, BroadcastReceiver receiver) {
            this.contextRef = new WeakReference<Context>(baseContext);
            this.receiverRef = new WeakReference<BroadcastReceiver>(receiver);
        }
        
        @Override
        protected final BroadcastReceiver createTarget() {
            return receiverRef.get();
        }
        
        @Override
        protected final Context createContext() {
            return contextRef.get();
        }
        
        @Override
        protected final Intent transformIntent(Intent intent) {
            Context baseContext = contextRef.get();
            BroadcastReceiver receiver = receiverRef.get();
            
            if (baseContext == null || receiver == null) {
                return intent;
            }
            
            intent = SandboxManager.unwrapIntentForPackage(baseContext.getPackageName(), intent);
            
            if (intent == null) {
                return null;
            }
            
            intent = AppInviteContent.Builder.restoreExtras(intent, receiver.getClass().getClassLoader());
            
            if (intent.getAction() != null 
                    && ActionFilter.isRestrictedPackage(intent.getAction())) { 
                return null;
            }
                        
            boolean block = true;

            String packageName = baseContext.getPackageName();

            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (TextUtils.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED, action) 
                        || TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, action)
                        || TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, action)
                        || TextUtils.equals(Intent.ACTION_PACKAGE_REPLACED, action)
                        || TextUtils.equals(Intent.ACTION_PACKAGE_RESTARTED, action)) {
                    // package broadcasts about the receiver's own package are dropped.
                    if (intent.getData() != null) {
                        String sspart = intent.getData().getSchemeSpecificPart();
                        if (!TextUtils.equals(sspart, packageName)) {
                            if (SandboxPackageManager.getInstance().hasPackage(sspart)
                                    && intent.getExtras().containsKey(Intent.EXTRA_UID)) {
                                if (SandboxPackageManager.getCapabilities().isPackageAllowed(sspart)) {
                                    intent.putExtra(Intent.EXTRA_UID, android.os.Process.myUid());
                                } else {
                                    intent.putExtra(Intent.EXTRA_UID, 99999);
                                }
                            }
                            
                            block = false;
                        }
                    } else {
                        block = false;
                    }
                } else if (TextUtils.equals(Intent.ACTION_PACKAGE_CHANGED, action)
                        || TextUtils.equals(Intent.ACTION_PACKAGE_DATA_CLEARED, action)) {
                    // changes of a sandboxed package are dropped.
                    if (intent.getData() != null) {
                        String sspart = intent.getData().getSchemeSpecificPart();
                        if (sspart == null || !SandboxPackageManager.getInstance().hasPackage(sspart)) {
                            block = false;
                        }
                    } else {
                        block = false;
                    }
                } else {
                    block = false;
                }
            } else {
                block = false;
            }
            
            if (block) {
                return null;
            }
            
            if (TextUtils.equals(intent.getAction(), DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                try {
                    intent = SandboxServiceProvider.getInstance().getDownloadService().filterCompletionIntent(
                            ClientProcess.getVuid(), 
                            intent, 
                            new ComponentName(baseContext.getPackageName(), receiver.getClass().getName()));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            
            return intent;
        }
    }
    
    static final class ShutdownHookThread extends Thread {        
        public final synchronized void start() {
            if (!ClientProcess.isExiting()) {
                DebugLog.error();
                new Exception().printStackTrace();
            }
            
            super.start();
        }
    }
    
    final class CrashThreadGroup extends ThreadGroup {
        private SandboxManager outer;
        
        public CrashThreadGroup(ThreadGroup parent) {
            super(parent, BuildFlags.sandboxProcess);
            
            outer = SandboxManager.this;
        }
        
        @Override
        public final void uncaughtException(Thread t, Throwable e) {
            DebugLog.error();
            PluginHelper.increaseCrashRecord(ClientProcess.getVuid(), ClientProcess.getInitPackage());
            e.printStackTrace();
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));            
            String trace = stringWriter.toString();
            
            outer.reportCrash(ClientProcess.getInitPackage(), trace);
            outer.finishTasksForPackage(ClientProcess.getInitPackage());
            System.exit(0);
        }
    }
    
    static final class IntentDeliveryTask implements Runnable {
        private IBinder binder;
        private Intent intent;

        public IntentDeliveryTask(IBinder token, Intent intent) {
            this.binder = token;
            this.intent = intent;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void run() {
            ActivityRecord record = SandboxManager.getInstance().activityRecords.get(binder);
            if (record == null || record.activity == null) {
                return;
            }
            AppInviteContent.Builder.restoreExtras(intent, record.activity.getClassLoader());

            List<Intent> intents = new ArrayList<Intent>();
            intents.add(intent);
            
            try {
                Class<?> aClass = Class.forName("android.app.ActivityThread");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    Method m = aClass.getDeclaredMethod("performNewIntents", 
                            IBinder.class, List.class, boolean.class);
                    m.setAccessible(true);
                    m.invoke(SandboxManager.getInstance().activityThread, binder, intents, true);
                } else {
                    Method m = aClass.getDeclaredMethod("performNewIntents", 
                            IBinder.class, List.class);
                    m.setAccessible(true);
                    m.invoke(SandboxManager.getInstance().activityThread, binder, intents);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Forwards all calls to a binder and remembers the last linked death
     * recipient, which is the only one it unlinks.
     */
    static final class BinderWrapper implements IBinder {        
        private IBinder.DeathRecipient deathRecipient;
        private IBinder binder;

        public BinderWrapper(IBinder token) {
            this.binder = token;
        }

        @Override
        public final void dump(FileDescriptor fd, String[] args) throws RemoteException {
            binder.dump(fd, args);
        }

        @Override
        public final void dumpAsync(FileDescriptor fd, String[] args) throws RemoteException {
            binder.dumpAsync(fd, args);
        }

        @Override
        public final void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
                android.os.ShellCallback shellCallback, android.os.ResultReceiver resultReceiver) throws RemoteException {
            binder.shellCommand(in, out, err, args, shellCallback, resultReceiver);
        }

        @Override
        public final String getInterfaceDescriptor() throws RemoteException {
            return binder.getInterfaceDescriptor();
        }

        @Override
        public final boolean isBinderAlive() {
            return binder.isBinderAlive();
        }

        @Override
        public final void linkToDeath(IBinder.DeathRecipient recipient, int flags) throws RemoteException {
            deathRecipient = recipient;
            binder.linkToDeath(recipient, flags);
        }

        @Override
        public final boolean pingBinder() {
            return binder.pingBinder();
        }

        @Override
        public final IInterface queryLocalInterface(String token) {
            return binder.queryLocalInterface(token);
        }

        @Override
        public final boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return binder.transact(code, data, reply, flags);
        }

        @Override
        public final boolean unlinkToDeath(IBinder.DeathRecipient recipient, int flags) {
            if (deathRecipient == recipient) {
                deathRecipient = null;
                return binder.unlinkToDeath(recipient, flags);
            }
            
            return false;
        }
    }
    
    final class HandlerCallbackProxy implements Handler.Callback {
        private boolean handling;
        private android.os.Handler.Callback callback;
        private SandboxManager outer;
        
        public HandlerCallbackProxy() {
            handling = false;
            outer = SandboxManager.this;
        }
        
        public final void setCallback(Handler.Callback target) {
            callback = target;
        }

        @Override
        public final boolean handleMessage(Message msg) {
            if (!handling) {
                handling = true;

                try {
                    if (msg.what == LAUNCH_ACTIVITY_CODE && msg.obj != null) {
                        if (outer.handleLaunchActivity(msg)) {
                            return true;
                        }
                    }
                    
                    if (this.callback != null) {
                        return this.callback.handleMessage(msg);
                    }
                } finally {
                    handling = false;
                }
            }

            return false;
        }
    }
    
    public interface ApplicationCallback {
        void onInstrumentationReady(Object packageInfo);
        void onApplicationLoaded(Application application);
    }
}
