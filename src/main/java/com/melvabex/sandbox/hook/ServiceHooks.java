/*
 * Replaces the app's references to Android system services with java.lang.reflect.Proxy objects
 * that route calls to per-service hook handlers. installHooks drives it: for each service it
 * builds a handler, wraps the interface in a proxy and passes that proxy back with setProxy. It
 * then stores the handler's createBinder result in ServiceManager's cache and patches manager
 * fields still holding the old interface. Content-provider proxies are made on demand by
 * hookProvider and hookNamedProvider, and each registered ProxyFactory caches one proxy in sCache
 * at its own id.
 */
package com.melvabex.sandbox.hook;

import android.accounts.AccountManager;
import android.app.admin.DevicePolicyManager;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.DropBoxManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.PowerManager;
import android.os.UserManager;
import android.support.v4.util.ArrayMap;
import android.view.inputmethod.InputMethodManager;

import com.ixtatec.assistant.DebugLog;
import com.melvabex.sandbox.r.android.accounts.IAccountManager;
import com.melvabex.sandbox.r.android.app.ActivityManagerNative;
import com.melvabex.sandbox.r.android.app.ActivityThread;
import com.melvabex.sandbox.r.android.app.ApplicationPackageManager;
import com.melvabex.sandbox.r.android.app.ContextImpl;
import com.melvabex.sandbox.r.android.app.IActivityManager;
import com.melvabex.sandbox.r.android.app.IAlarmManager;
import com.melvabex.sandbox.r.android.app.INotificationManager;
import com.melvabex.sandbox.r.android.app.ISearchManager;
import com.melvabex.sandbox.r.android.app.JobSchedulerImpl;
import com.melvabex.sandbox.r.android.app.NotificationManager;
import com.melvabex.sandbox.r.android.app.admin.IDevicePolicyManager;
import com.melvabex.sandbox.r.android.app.backup.IBackupManager;
import com.melvabex.sandbox.r.android.app.job.IJobScheduler;
import com.melvabex.sandbox.r.android.appwidget.AppWidgetHost;
import com.melvabex.sandbox.r.android.appwidget.AppWidgetManagerLollipop;
import com.melvabex.sandbox.r.android.bluetooth.IBluetooth;
import com.melvabex.sandbox.r.android.bluetooth.IBluetoothManager;
import com.melvabex.sandbox.r.android.content.ClipboardManager;
import com.melvabex.sandbox.r.android.content.ContentResolver;
import com.melvabex.sandbox.r.android.content.IClipboard;
import com.melvabex.sandbox.r.android.content.IContentProvider;
import com.melvabex.sandbox.r.android.content.IContentService;
import com.melvabex.sandbox.r.android.content.IRestrictionsManager;
import com.melvabex.sandbox.r.android.content.pm.IPackageManager;
import com.melvabex.sandbox.r.android.hardware.display.DisplayManagerGlobal;
import com.melvabex.sandbox.r.android.hardware.display.IDisplayManager;
import com.melvabex.sandbox.r.android.hardware.location.IContextHubService;
import com.melvabex.sandbox.r.android.location.ILocationManager;
import com.melvabex.sandbox.r.android.media.AudioManager;
import com.melvabex.sandbox.r.android.media.IAudioService;
import com.melvabex.sandbox.r.android.media.IMediaRouterService;
import com.melvabex.sandbox.r.android.media.MediaRouter;
import com.melvabex.sandbox.r.android.media.session.ISessionManager;
import com.melvabex.sandbox.r.android.net.wifi.IWifiManager;
import com.melvabex.sandbox.r.android.os.IPowerManager;
import com.melvabex.sandbox.r.android.os.IUserManager;
import com.melvabex.sandbox.r.android.os.IVibratorService;
import com.melvabex.sandbox.r.android.os.ServiceManager;
import com.melvabex.sandbox.r.android.os.storage.IMountService;
import com.melvabex.sandbox.r.android.service.persistentdata.IPersistentDataBlockService;
import com.melvabex.sandbox.r.android.util.Singleton;
import com.melvabex.sandbox.r.android.view.Display;
import com.melvabex.sandbox.r.android.view.IGraphicsStats;
import com.melvabex.sandbox.r.android.view.IWindowManager;
import com.melvabex.sandbox.r.android.view.WindowManagerGlobal;
import com.melvabex.sandbox.r.android.widget.Toast;
import com.melvabex.sandbox.r.com.android.internal.app.IAppOpsService;
import com.melvabex.sandbox.r.com.android.internal.appwidget.IAppWidgetService;
import com.melvabex.sandbox.r.com.android.internal.os.IDropBoxManagerService;
import com.melvabex.sandbox.r.com.android.internal.policy.PhoneWindow;
import com.melvabex.sandbox.r.com.android.internal.telephony.IMms;
import com.melvabex.sandbox.r.com.android.internal.telephony.IPhoneSubInfo;
import com.melvabex.sandbox.r.com.android.internal.telephony.ISms;
import com.melvabex.sandbox.r.com.android.internal.telephony.ITelephony;
import com.melvabex.sandbox.r.com.android.internal.telephony.ITelephonyRegistry;
import com.melvabex.sandbox.r.com.android.internal.telephony.PhoneConstantsMtk;
import com.melvabex.sandbox.r.com.android.internal.view.IInputMethodManager;

import java.lang.reflect.Proxy;

/**
 * Holds only static state and helpers plus two nested types. Everything below is shared
 * process-wide and written mainly while installHooks runs.
 */
public final class ServiceHooks {
    /**
     * Starts at 1 and grows by one at the end of each installHooks run. Nothing else in this class
     * writes it, and volatile makes each increment visible to other threads.
     */
    private static volatile int sHookGeneration = 1;
    /**
     * Maps a provider authority to its ProxyFactory. It stays empty until installHooks reaches its
     * registerFactory calls, so before then hookProvider falls back to a plain ProviderHook for
     * every authority. Registering an authority again replaces the earlier factory.
     */
    private static ArrayMap<String, ProxyFactory> sProviderFactories;
    /**
     * Holds one cached provider proxy per ProxyFactory, indexed by the factory's id. It is null
     * until installHooks allocates it with length sNumProxies, each later run replaces it with a
     * new empty array, and getOrCreateProxy locks on it.
     */
    public static IInterface[] sCache;
    /**
     * Counts the ProxyFactory objects constructed so far, which is also the next id to hand out.
     * Example: the six registerFactory calls in installHooks take ids 0 through 5 and leave it at
     * 6, so sCache gets length 6.
     */
    private static int sNumProxies;

    static {
        // Created at class initialisation, so registerFactory and hookProvider always find a map
        // rather than null.
        sProviderFactories = new ArrayMap<>();
    }

    // Proxies the named system service; binders that are already hooked, and interfaces this Android
    // lacks, are skipped.
    private static IInterface hookService(Context context, String str, Class<?> cls, ServiceHandlerFactory serviceHandlerFactory) {
        // The binder is looked up by name in ServiceManager; the lookup gives null when no service
        // is registered under that name.
        IBinder checkService = ServiceManager.checkService.invoke(str);
        // A HookedBinder here came from an earlier createBinder call. Skipping it keeps a second
        // proxy from being stacked over the first.
        if (cls == null || checkService == null || (checkService instanceof BaseServiceHook.HookedBinder)) {
            return null;
        }
        // The factory converts the raw binder to the service interface and builds the matching
        // handler around it.
        BaseServiceHook createHandler = serviceHandlerFactory.createHandler(context, checkService);
        // The proxy implements only cls and is defined in the real binder's class loader. Every
        // interface call on it lands in the handler's invoke.
        IInterface newProxyInstance = (IInterface) Proxy.newProxyInstance(checkService.getClass().getClassLoader(), new Class[]{cls}, createHandler);
        createHandler.setProxy(newProxyInstance);
        // Replacing the cached binder makes later by-name lookups in this process receive the
        // hooked binder instead of the real one.
        ServiceManager.sCache.get().put(str, createHandler.createBinder());
        // The proxy is returned so installHooks can also patch manager objects that captured the
        // old interface earlier.
        return newProxyInstance;
    }

    /**
     * Installs a PackageDependencyHook over the current activity-manager interface and does
     * nothing when getDefault gives null. installHooks later installs an ActivityManagerHook
     * through the same steps.
     */
    public static void hookActivityManager(Context context) {
        IInterface invoke = ActivityManagerNative.getDefault.invoke();
        if (invoke != null) {
            PackageDependencyHook activityManagerHook = new PackageDependencyHook(context, invoke);
            IInterface iInterface = (IInterface) Proxy.newProxyInstance(invoke.getClass().getClassLoader(), new Class[]{IActivityManager.Class}, activityManagerHook);
            activityManagerHook.setProxy(iInterface);
            // From Ice Cream Sandwich the default sits inside a Singleton, so its mInstance is
            // swapped. Before that, gDefault holds the interface directly and is set itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Object obj = ActivityManagerNative.gDefault.get();
                Singleton.mInstance.set(obj, iInterface);
            } else {
                ActivityManagerNative.gDefault.set(iInterface);
            }
            // The "activity" entry in ServiceManager's cache is pointed at this handler's binder
            // too, so the static default and name lookups both reach the proxy.
            ServiceManager.sCache.get().put("activity", activityManagerHook.createBinder());
        }
    }

    /**
     * Maps an authority to its factory. It is called only from the end of installHooks, after
     * every service hook is in place.
     */
    private static void registerFactory(String str, ProxyFactory proxyFactory) {
        sProviderFactories.put(str, proxyFactory);
    }

    /**
     * Wraps one provider in an AuthorityProviderHook bound to the given name. Nothing is cached:
     * each call makes a new handler and proxy that implements both IContentProvider and
     * IInterface.
     */
    public static IInterface hookNamedProvider(Context context, String str, IInterface iInterface) {
        AuthorityProviderHook authorityProviderHook = new AuthorityProviderHook(context, iInterface, str);
        IInterface iInterface2 = (IInterface) Proxy.newProxyInstance(iInterface.getClass().getClassLoader(), new Class[]{IContentProvider.Class, IInterface.class}, authorityProviderHook);
        authorityProviderHook.setProxy(iInterface2);
        return iInterface2;
    }

    /**
     * Chooses a provider proxy by authority. A registered authority returns that factory's cached
     * proxy, while a null or unregistered authority gets a new ProviderHook proxy on every call.
     * Example: after installHooks, "settings" with the same provider object returns the same proxy
     * each time.
     */
    public static IInterface hookProvider(Context context, String str, IInterface iInterface) {
        if (str != null) {
            ProxyFactory proxyFactory = sProviderFactories.get(str);
            if (proxyFactory != null) {
                return proxyFactory.getOrCreateProxy(context, iInterface);
            }
        }
        ProviderHook providerHook = new ProviderHook(context, iInterface);
        IInterface iInterface2 = (IInterface) Proxy.newProxyInstance(iInterface.getClass().getClassLoader(), new Class[]{IContentProvider.Class, IInterface.class}, providerHook);
        providerHook.setProxy(iInterface2);
        return iInterface2;
    }

    /**
     * Hooks every supported service for the given context. The base ContextImpl is used when it
     * can be resolved. Many steps depend on the API level. A null interface lookup, or a
     * hookService result of null, makes that service's rewiring be skipped.
     */
    public static void installHooks(Context context) {
        // getImpl unwraps the given context to its ContextImpl. If that gives null, the original
        // context is used for every manager lookup below.
        Context context2 = ContextImpl.getImpl.invoke(context);
        if (context2 != null) {
            context = context2;
        }
        PackageManager packageManager = context.getPackageManager();
        // The package-manager interface is read from ApplicationPackageManager's mPM field; a null
        // read skips the package hook entirely.
        IInterface packageManagerServe = ApplicationPackageManager.mPM.get(packageManager);
        if (packageManagerServe != null) {
            PackageManagerHookHandler packageManagerHookHandler = new PackageManagerHookHandler(context, packageManagerServe);
            IInterface newProxyInstance = (IInterface) Proxy.newProxyInstance(packageManagerServe.getClass().getClassLoader(), new Class[]{IPackageManager.Class}, packageManagerHookHandler);
            // Both this instance field and ActivityThread's static sPackageManager receive the
            // proxy. Package calls made through either reference therefore reach the handler.
            ApplicationPackageManager.mPM.set(packageManager, newProxyInstance);
            ActivityThread.sPackageManager.set(newProxyInstance);
            packageManagerHookHandler.setProxy(newProxyInstance);
            ServiceManager.sCache.get().put("package", packageManagerHookHandler.createBinder());
        }
        // Fetching the audio manager and calling getService first makes AudioManager fill its
        // static sService, which is then read and replaced.
        context.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.getService.invoke();
        IInterface audioServiceVal = AudioManager.sService.get();
        if (audioServiceVal != null) {
            AudioServiceHookHandler audioServiceHookHandler = new AudioServiceHookHandler(context, audioServiceVal);
            IInterface audioServiceProxy = (IInterface) Proxy.newProxyInstance(audioServiceVal.getClass().getClassLoader(), new Class[]{IAudioService.Class}, audioServiceHookHandler);
            AudioManager.sService.set(audioServiceProxy);
            audioServiceHookHandler.setProxy(audioServiceProxy);
            ServiceManager.sCache.get().put("audio", audioServiceHookHandler.createBinder());
            AudioManager.sService.set(audioServiceProxy);
        }
        // On KitKat and later, the DisplayManagerGlobal singleton's mDm field is swapped for the
        // proxy once the "display" cache entry holds the handler's binder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Object mainDisplayManager = DisplayManagerGlobal.getInstance.invoke();
            IInterface displayManagerService = DisplayManagerGlobal.mDm.get(mainDisplayManager);
            VirtualDisplayHook virtualDisplayHook = new VirtualDisplayHook(context, displayManagerService);
            ClassLoader classLoader = displayManagerService.getClass().getClassLoader();
            Class[] clsArr = new Class[]{IDisplayManager.Class};
            IInterface displayManagerService2 = (IInterface) Proxy.newProxyInstance(classLoader, clsArr, virtualDisplayHook);
            virtualDisplayHook.setProxy(displayManagerService2);
            ServiceManager.sCache.get().put("display", virtualDisplayHook.createBinder());
            DisplayManagerGlobal.mDm.set(mainDisplayManager, displayManagerService2);
        }
        // The clipboard step may be deferred to the main looper, so the services after it can be
        // hooked before the clipboard is.
        hookClipboard(context);
        // The returned proxy is dropped here, so the only change for graphicsstats is its
        // ServiceManager cache entry.
        hookService(context, "graphicsstats", IGraphicsStats.Class, new RequestBufferHookFactory());
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input-method proxy goes into this manager instance's mService field as well as into
        // the "input_method" cache entry. A null field skips both.
        IInterface inputMethodService = com.melvabex.sandbox.r.android.view.inputmethod.InputMethodManager.mService.get(inputMethodManager);
        if (inputMethodService != null) {
            EditorInfoHook editorInfoHook = new EditorInfoHook(context, inputMethodService);
            ClassLoader classLoader2 = inputMethodService.getClass().getClassLoader();
            Class[] clsArr = new Class[]{IInputMethodManager.Class};
            IInterface inputMethodManagerHook = (IInterface) Proxy.newProxyInstance(classLoader2, clsArr, editorInfoHook);
            editorInfoHook.setProxy(inputMethodManagerHook);
            ServiceManager.sCache.get().put("input_method", editorInfoHook.createBinder());
            com.melvabex.sandbox.r.android.view.inputmethod.InputMethodManager.mService.set(inputMethodManager, inputMethodManagerHook);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The media router is fetched first so that MediaRouter's static state can be read
            // from sStatic. A null static state skips the hook.
            context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
            Object mediaRouterStatic = MediaRouter.sStatic.get();
            // mMediaRouterService is read through StaticLollipop, so this runs only above KitKat
            // Watch, that is from Lollipop on.
            if (mediaRouterStatic != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                IInterface mediaRouterService = MediaRouter.StaticLollipop.mMediaRouterService.get(mediaRouterStatic);
                if (mediaRouterService != null) {
                    MediaRouterHookHandler mediaRouterHookHandler = new MediaRouterHookHandler(context, mediaRouterService);
                    IInterface newProxyInstance2 = (IInterface) Proxy.newProxyInstance(mediaRouterService.getClass().getClassLoader(), new Class[]{IMediaRouterService.Class}, mediaRouterHookHandler);
                    mediaRouterHookHandler.setProxy(newProxyInstance2);
                    ServiceManager.sCache.get().put("media_router", mediaRouterHookHandler.createBinder());
                    MediaRouter.StaticLollipop.mMediaRouterService.set(mediaRouterStatic, newProxyInstance2);
                }
            }
        }
        // These three services are hooked by name only; their returned proxies are not written
        // anywhere else.
        hookService(context, "mount", IMountService.Class, new MountServiceHookHandlerFactory());
        hookService(context, "media_session", ISessionManager.Class, new SessionsListenerHookFactory());
        hookService(context, "wifi", IWifiManager.Class, new WifiHookHandlerFactory());
        // The window manager is proxied here rather than through hookService. The same proxy then
        // goes into the "window" cache entry and into static holders chosen by API level.
        IBinder checkService = ServiceManager.checkService.invoke("window");
        IInterface asInterface = IWindowManager.Stub.asInterface.invoke(checkService);
        if (asInterface != null) {
            WindowManagerHookHandler windowManagerHookHandler = new WindowManagerHookHandler(context, asInterface);
            ClassLoader classLoader3 = asInterface.getClass().getClassLoader();
            Class[] clsArr = new Class[]{IWindowManager.Class};
            IInterface newProxyInstance3 = (IInterface) Proxy.newProxyInstance(classLoader3, clsArr, windowManagerHookHandler);
            windowManagerHookHandler.setProxy(newProxyInstance3);
            ServiceManager.sCache.get().put("window", windowManagerHookHandler.createBinder());
            // Jelly Bean MR1 and later keep the service in WindowManagerGlobal, and earlier
            // releases keep it in Display. PhoneWindow's holder is patched on every level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                WindowManagerGlobal.sWindowManagerService.set(newProxyInstance3);
            } else {
                Display.sWindowManager.set(newProxyInstance3);
            }
            PhoneWindow.WindowManagerHolder.sWindowManager.set(newProxyInstance3);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // App ops is hooked only from Jelly Bean MR2 on.
            hookService(context, "appops", IAppOpsService.Class, new AppOpsHookHandlerFactory());
        }
        // The result is null when the service was already hooked or is absent; the manager then
        // keeps the service it holds.
        IInterface locationService = hookService(context, "location", ILocationManager.Class, new LocationHookHandlerFactory());
        if (locationService != null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            com.melvabex.sandbox.r.android.location.LocationManager.mService.set(locationManager, locationService);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IInterface jobSchedulerService = hookService(context, "jobscheduler", IJobScheduler.Class, new JobSchedulerHookFactory());
            if (jobSchedulerService != null) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // The field is written only when it does not already hold this proxy.
                if (JobSchedulerImpl.mBinder.get(jobScheduler) != jobSchedulerService) {
                    JobSchedulerImpl.mBinder.set(jobScheduler, jobSchedulerService);
                }
            }
        }
        IInterface appWidgetService = hookService(context, "appwidget", IAppWidgetService.Class, new AppWidgetHookHandlerFactory());
        if (appWidgetService != null) {
            // AppWidgetHost's static service always takes the proxy. AppWidgetManager holds it per
            // instance from Lollipop and in a static field before that.
            AppWidgetHost.sService.set(appWidgetService);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AppWidgetManagerLollipop.mService.set((AppWidgetManager) context.getSystemService(Context.APPWIDGET_SERVICE), appWidgetService);
            } else {
                com.melvabex.sandbox.r.android.appwidget.AppWidgetManager.sService.set(appWidgetService);
            }
        }
        // The telephony, phone-sub-info, registry and SMS services are hooked by name only, each
        // with its own handler factory.
        hookService(context, "phone", ITelephony.Class, new TelephonyHookHandlerFactory());
        hookService(context, "iphonesubinfo", IPhoneSubInfo.Class, new TelephonyHookFactory());
        hookService(context, "telephony.registry", ITelephonyRegistry.Class, new TelephonyRegistryHookHandlerFactory());
        hookService(context, "isms", ISms.Class, new SmsHookHandlerFactory());
        // The SIM count is read only when the PhoneConstantsMtk class resolves, and each SIM
        // beyond the first gets its own "isms" entry numbered from 2. Example: a count of 3 runs
        // the loop with i2 = 1 and 2, hooking "isms2" and "isms3"; a count of 1 or less hooks
        // none.
        if (PhoneConstantsMtk.Class != null) {
            int i = PhoneConstantsMtk.GEMINI_SIM_NUM.get();
            if (i > 1) {
                for (int i2 = 1; i2 < i; i2++) {
                    hookService(context, "isms" + (i2 + 1), ISms.Class, new SimSmsHookHandlerFactory());
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hookService(context, "imms", IMms.Class, new MmsHookHandlerFactory());
        }
        // The account, user, restrictions, power and device-policy proxies are also written into
        // the mService field of the context's manager instance, because that manager holds its own
        // reference.
        IInterface hookService = hookService(context, "account", IAccountManager.Class, new AccountHookHandlerFactory());
        if (hookService != null) {
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            com.melvabex.sandbox.r.android.accounts.AccountManager.mService.set(accountManager, hookService);
        }
        IInterface contentService = hookService(context, "content", IContentService.Class, new ContentServiceHookHandlerFactory());
        // ContentResolver's static cache is set to the hooked content service when there is one.
        if (contentService != null) {
            ContentResolver.sContentService.set(contentService);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            IInterface userService = hookService(context, "user", IUserManager.Class, new UserHookHandlerFactory());
            if (userService != null) {
                UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
                com.melvabex.sandbox.r.android.os.UserManager.mService.set(userManager, userService);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IInterface restrictionsService = hookService(context, "restrictions", IRestrictionsManager.Class, new AppRestrictionsHookFactory());
            if (restrictionsService != null) {
                RestrictionsManager restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
                com.melvabex.sandbox.r.android.content.RestrictionsManager.mService.set(restrictionsManager, restrictionsService);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            hookService(context, "vibrator", IVibratorService.Class, new VibratorHookHandlerFactory());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The Bluetooth service name is the same on every level, but the interface differs:
            // IBluetoothManager from Jelly Bean MR1 and IBluetooth before that. Both are handled
            // by BluetoothAddressHook.
            hookService(context, BluetoothAddressHook.serviceName, IBluetoothManager.Class, new BluetoothAddressHookFactory());
        } else {
            hookService(context, BluetoothAddressHook.serviceName, IBluetooth.Class, new LegacyBluetoothAddressHookFactory());
        }
        // Any Throwable in this block leaves the manager's field unchanged, including a null
        // mService failing at getClass. The field write is the last step, so a throw from any
        // earlier step stops before it.
        try {
            DropBoxManager dropBoxManager = (DropBoxManager) context.getSystemService(Context.DROPBOX_SERVICE);
            IInterface dropBoxService = com.melvabex.sandbox.r.android.os.DropBoxManager.mService.get(dropBoxManager);
            NextEntryHook nextEntryHook = new NextEntryHook(context, dropBoxService);
            IInterface newProxyInstance4 = (IInterface) Proxy.newProxyInstance(dropBoxService.getClass().getClassLoader(), new Class[]{IDropBoxManagerService.Class}, nextEntryHook);
            nextEntryHook.setProxy(newProxyInstance4);
            ServiceManager.sCache.get().put("dropbox", nextEntryHook.createBinder());
            com.melvabex.sandbox.r.android.os.DropBoxManager.mService.set(dropBoxManager, newProxyInstance4);
        } catch (Throwable th) {
            // the dropbox service stays unhooked
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The persistent-data-block service is hooked only from Lollipop.
            hookService(context, "persistent_data_block", IPersistentDataBlockService.Class, new PersistentDataHookFactory());
        }
        hookService(context, "backup", IBackupManager.Class, new BackupHookHandlerFactory());
        IInterface powerService = hookService(context, "power", IPowerManager.Class, new PowerManagerHookFactory());
        if (powerService != null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            com.melvabex.sandbox.r.android.os.PowerManager.mService.set(powerManager, powerService);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hookService(context, "alarm", IAlarmManager.Class, new AlarmHookHandlerFactory());
        }
        hookService(context, "search", ISearchManager.Class, new SearchableInfoHookFactory());
        IInterface devicePolicyService = hookService(context, "device_policy", IDevicePolicyManager.Class, new AdminPolicyHookFactory());
        if (devicePolicyService != null) {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            com.melvabex.sandbox.r.android.app.admin.DevicePolicyManager.mService.set(devicePolicyManager, devicePolicyService);
        }
        // The activity manager is hooked again, this time with ActivityManagerHook. It uses the
        // same Singleton or gDefault swap and the same "activity" cache entry as
        // hookActivityManager.
        IInterface invoke = ActivityManagerNative.getDefault.invoke();
        if (invoke != null) {
            ActivityManagerHook activityManagerHook = new ActivityManagerHook(context, invoke);
            IInterface newProxyInstance5 = (IInterface) Proxy.newProxyInstance(invoke.getClass().getClassLoader(), new Class[]{IActivityManager.Class}, activityManagerHook);
            activityManagerHook.setProxy(newProxyInstance5);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Object obj3 = ActivityManagerNative.gDefault.get();
                Singleton.mInstance.set(obj3, newProxyInstance5);
            } else {
                ActivityManagerNative.gDefault.set(newProxyInstance5);
            }
            ServiceManager.sCache.get().put("activity", activityManagerHook.createBinder());
        }
        // The variable is reused for the notification service returned by
        // NotificationManager.getService; a null result skips this hook.
        invoke = NotificationManager.getService.invoke();
        if (invoke != null) {
            NotificationHookHandler notificationHookHandler = new NotificationHookHandler(context, invoke);
            IInterface newProxyInstance6 = (IInterface) Proxy.newProxyInstance(invoke.getClass().getClassLoader(), new Class[]{INotificationManager.Class}, notificationHookHandler);
            notificationHookHandler.setProxy(newProxyInstance6);
            ServiceManager.sCache.get().put("notification", notificationHookHandler.createBinder());
            NotificationManager.sService.set(newProxyInstance6);
            // Below Lollipop, Toast keeps its own static service reference, so it is given the
            // same proxy.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Toast.sService.set(newProxyInstance6);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The context hub is hooked only from Android N.
            hookService(context, "contexthub_service", IContextHubService.Class, new CallbackHookFactory());
        }
        // Each factory constructed here takes the next id from sNumProxies. All of them must exist
        // before sCache is sized a few lines below.
        registerFactory("downloads", new DownloadProviderHookFactory());
        registerFactory("com.teslacoilsw.notifier", new TagCountProviderFactory());
        registerFactory("com.sec.badge", new BadgeCountProviderFactory());
        registerFactory("com.huawei.android.launcher.settings", new DefaultBadgeProviderFactory());
        registerFactory("settings", new SettingsProviderHookHandlerFactory());
        registerFactory("media", new MediaProviderHookHandlerFactory());
        // The array is sized after registration, so every factory id is a valid index. Any proxies
        // cached by an earlier run are dropped.
        sCache = new IInterface[sNumProxies];
        sHookGeneration++;
        DebugLog.onHooksInstalled();
    }

    /**
     * Hooks the clipboard and posts itself to the main looper when fetching the clipboard manager
     * throws on another thread. If the fetch throws on the main thread, the hook proceeds anyway.
     */
    private static void hookClipboard(final Context context) {
        try {
            context.getSystemService(Context.CLIPBOARD_SERVICE);
        } catch (Throwable e) {
            // off the main thread, retry the whole hook there
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                // The posted runnable reruns this method with the same context. Returning keeps
                // this thread from going on to hook a manager whose fetch failed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        ServiceHooks.hookClipboard(context);
                    }
                });
                return;
            }
        }
        // getService fills ClipboardManager's static sService, which is read and, when present,
        // replaced by the proxy after the "clipboard" cache entry is set.
        ClipboardManager.getService.invoke();
        IInterface clipService = ClipboardManager.sService.get();
        if (clipService != null) {
            ClipboardHookHandler clipboardHookHandler = new ClipboardHookHandler(context, clipService);
            IInterface newProxyInstance = (IInterface) Proxy.newProxyInstance(clipService.getClass().getClassLoader(), new Class[]{IClipboard.Class}, clipboardHookHandler);
            clipboardHookHandler.setProxy(newProxyInstance);
            ServiceManager.sCache.get().put("clipboard", clipboardHookHandler.createBinder());
            ClipboardManager.sService.set(newProxyInstance);
        }
    }

    static {
        // The counter starts at zero when the class initialises, and each ProxyFactory
        // construction increments it.
        sNumProxies = 0;
    }

    /**
     * Turns one service binder into its hook handler; hookService calls it once per hooked name
     * and does the proxy wiring itself.
     */
    interface ServiceHandlerFactory {
        BaseServiceHook createHandler(Context context, IBinder iBinder);
    }

    /**
     * Base for the provider proxy factories registered by authority. Each instance owns one slot
     * in sCache and remembers which provider object it wrapped last.
     */
    static abstract class ProxyFactory {
        /**
         * The provider object that the cached proxy wraps. It is compared by identity to decide
         * whether the slot can be reused.
         */
        private IInterface caller;
        /**
         * Taken from sNumProxies at construction and fixed afterwards. It must stay below
         * sCache.length, which holds because installHooks builds every factory before sizing the
         * array.
         */
        private final int id = ServiceHooks.sNumProxies++;

        public ProxyFactory() {
        }

        /**
         * Returns the cached proxy when the same provider object comes again and otherwise builds
         * a new one. Example: provider A yields P1, and later calls with A return P1. A call with
         * B builds P2 and overwrites the slot, and a later call with A then builds another new
         * proxy.
         */
        public final IInterface getOrCreateProxy(Context context, IInterface iInterface) {
            IInterface[] proxies = ServiceHooks.sCache;
            // Locking on the shared array serialises all factories, so caller and the slot change
            // together.
            synchronized (proxies) {
                IInterface iInterface2 = proxies[this.id];
                // a new provider instance gets a fresh proxy
                if (iInterface2 == null || iInterface != this.caller) {
                    this.caller = iInterface;
                    iInterface2 = createProxy(context, this.caller);
                    proxies[this.id] = iInterface2;
                }
                return iInterface2;
            }
        }

        /**
         * Subclasses build the handler and proxy for one provider object; this is called only
         * while the sCache lock is held.
         */
        public abstract IInterface createProxy(Context context, IInterface iInterface);
    }
}
