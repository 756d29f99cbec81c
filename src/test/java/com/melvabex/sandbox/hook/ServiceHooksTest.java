package com.melvabex.sandbox.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.IActivityManager;
import android.app.ISearchManager;
import android.app.SearchableInfo;
import android.content.AttributionSource;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.IContentProvider;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.view.IGraphicsStats;
import android.view.IGraphicsStatsCallback;

import com.ixtatec.assistant.SandboxManager;
import com.ixtatec.assistant.SandboxPackageManager;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.r.android.app.ApplicationPackageManager;
import com.melvabex.sandbox.r.android.os.ServiceManager;
import com.melvabex.sandbox.s.service.AltPackage;
import com.melvabex.sandbox.s.service.AltPackageManager;
import com.melvabex.sandbox.s.service.AltParceledListSlice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Installs the service hooks of a sandbox process and calls hooked services as a sandboxed app.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceHooksTest {
    private static final String SANDBOXED = "com.mojang.minecraftpe";

    /** The graphics stats service as the system would see the call. */
    static final class RecordingGraphicsStats extends IGraphicsStats.Stub {
        String packageName;

        @Override
        public ParcelFileDescriptor requestBufferForProcess(String packageName, IGraphicsStatsCallback callback) {
            this.packageName = packageName;
            return null;
        }
    }

    /** A provider whose binder interface the hooks wrap; it notes who calls its query. */
    public static final class EmptyProvider extends ContentProvider {
        String callingPackage;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            callingPackage = getCallingPackage();
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final RecordingGraphicsStats graphicsStats = new RecordingGraphicsStats();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ClientProcess.create(0);
        // The sandbox's package manager knows one installed package.
        SandboxPackageManager.init((AltPackageManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AltPackageManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getPackageList")) {
                        ((AltParceledListSlice<AltPackage>) args[2]).getList().add(new AltPackage(SANDBOXED, null, true));
                        return (Integer) args[1] + 1;
                    }
                    if (method.getName().equals("getPackageInfo")) {
                        PackageInfo info = new PackageInfo();
                        info.packageName = (String) args[2];
                        info.versionName = "in-sandbox";
                        info.applicationInfo = new ApplicationInfo();
                        info.applicationInfo.packageName = info.packageName;
                        return info;
                    }
                    if (method.getName().equals("getActivityInfo")) {
                        // any activity of the app; the app names MainActivity its default searchable, at application level only
                        ActivityInfo info = new ActivityInfo();
                        info.packageName = SANDBOXED;
                        info.name = ((ComponentName) args[2]).getClassName();
                        info.applicationInfo = new ApplicationInfo();
                        info.applicationInfo.packageName = SANDBOXED;
                        info.applicationInfo.metaData = new Bundle();
                        info.applicationInfo.metaData.putString("android.app.default_searchable", ".MainActivity");
                        return info;
                    }
                    return method.getReturnType() == boolean.class ? (Object) false
                            : method.getReturnType() == int.class ? (Object) 0 : null;
                }));
        ShadowServiceManager.addBinderService("graphicsstats", IGraphicsStats.class, graphicsStats);
        // Robolectric's package manager interface has no binder; a device's always has one.
        PackageManager packageManager = context.getPackageManager();
        IInterface packageService = ApplicationPackageManager.mPM.get(packageManager);
        Binder packageBinder = new Binder();
        ApplicationPackageManager.mPM.set(packageManager, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IPackageManager.class}, (proxy, method, args) -> method.getName().equals("asBinder")
                        ? packageBinder : method.invoke(packageService, args)));
        ServiceHooks.installHooks(context);
    }

    @Test
    public void installHooksRunsToItsEndAndRewritesTheCallingPackage() throws Exception {
        // The provider factories are registered last, after every service: a registered
        // authority gets its factory's cached proxy.
        IInterface provider = new EmptyProvider().getIContentProvider();
        IInterface settings = ServiceHooks.hookProvider(context, "settings", provider);
        assertNotSame(provider, settings);
        assertSame(settings, ServiceHooks.hookProvider(context, "settings", provider));

        IBinder binder = ServiceManager.sCache.get().get("graphicsstats");
        assertTrue(binder instanceof BaseServiceHook.HookedBinder);
        IGraphicsStats stats = IGraphicsStats.Stub.asInterface(binder);
        stats.requestBufferForProcess(SANDBOXED, null);
        assertEquals(context.getPackageName(), graphicsStats.packageName);

        // A package the sandbox does not hold goes through unchanged.
        stats.requestBufferForProcess("com.example.other", null);
        assertEquals("com.example.other", graphicsStats.packageName);
    }

    @Test
    public void aProviderCallOfASandboxedAppReachesTheProviderAsTheHost() throws Exception {
        EmptyProvider provider = Robolectric.setupContentProvider(EmptyProvider.class, "device.provider");
        IContentProvider hooked = (IContentProvider) ServiceHooks.hookProvider(context, "device.provider",
                provider.getIContentProvider());
        AttributionSource sandboxedCaller = new AttributionSource.Builder(Process.myUid()).setPackageName(SANDBOXED).build();
        hooked.query(sandboxedCaller, Uri.parse("content://device.provider/items"), null, null, null);
        assertEquals(context.getPackageName(), provider.callingPackage);
    }

    @Test
    public void aSandboxedPackageIsAnsweredByTheSandboxPackageManager() throws Exception {
        IPackageManager pm = (IPackageManager) ApplicationPackageManager.mPM.get(context.getPackageManager());
        assertEquals("in-sandbox", pm.getPackageInfo(SANDBOXED, 0L, 0).versionName);
    }

    @Test
    public void searchableInfoOfAnActivityThatIsItsAppsDefaultSearchable() throws Exception {
        SandboxManager.init(context, null); // the searchable xml is read through the sandbox's context
        ISearchManager search = ISearchManager.Stub.asInterface(ServiceManager.sCache.get().get("search"));
        // asked on a thread of its own: a lookup that never ends fails the wait (a test timeout can't stop it)
        FutureTask<SearchableInfo> call = new FutureTask<>(
                () -> search.getSearchableInfo(new ComponentName(SANDBOXED, SANDBOXED + ".MainActivity")));
        Thread caller = new Thread(call);
        caller.setDaemon(true);
        caller.start();
        // the sandboxed activity declares no searchable xml, so there is no info to give
        assertNull(call.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void aNullAnswerForAPrimitiveResultIsItsZeroValue() throws Exception {
        IActivityManager am = IActivityManager.Stub.asInterface(ServiceManager.sCache.get().get("activity"));
        // UpdateConfigurationHook answers null; updateConfiguration returns boolean.
        assertFalse(am.updateConfiguration(new Configuration()));
    }
}
