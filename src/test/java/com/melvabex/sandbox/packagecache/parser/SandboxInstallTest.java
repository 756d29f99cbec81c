package com.melvabex.sandbox.packagecache.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.AppScreens;
import com.ixtatec.assistant.HostPackageManager;
import com.ixtatec.assistant.SandboxPackageManager;
import com.melvabex.sandbox.SandboxDirRule;
import com.melvabex.sandbox.hook.VirtualPackageManager;
import com.melvabex.sandbox.s.service.AltActivityManagerService;
import com.melvabex.sandbox.s.service.AltPackage;
import com.melvabex.sandbox.s.service.AltPackageManager;
import com.melvabex.sandbox.s.service.AltParceledListSlice;
import com.melvabex.sandbox.s.service.SandboxPackageService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** A package file installed into the sandbox and uninstalled again, through the core's package service. */
@RunWith(RobolectricTestRunner.class)
public class SandboxInstallTest {
    private static final String GAME = "com.mojang.minecraftpe";

    @Rule
    public SandboxDirRule sandboxDir = new SandboxDirRule();

    /**
     * The stand-in game's apk. Its signing certificate is put where the package manager looks
     * for one collected earlier (&lt;cache&gt;/&lt;package&gt;/0): the host can't run the device's own
     * certificate collection (native jar reading), the JDK reads the same v1 signature.
     */
    private static String apk(SandboxPackageService pm) throws Exception {
        File apk = new File("target/stubs/minecraftpe.apk");
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(entry)) {
                in.readAllBytes();
            }
            Certificate[] certs = entry.getCertificates();
            File dir = new File(AltActivityManagerService.getInstance(RuntimeEnvironment.getApplication()).getContext()
                    .getApplicationContext().getCacheDir(), GAME);
            dir.mkdirs();
            Files.write(new File(dir, "0").toPath(), certs[0].getEncoded());
        }
        return apk.getAbsolutePath();
    }

    @Test
    public void installsQueriesAndUninstallsAPackageFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SandboxPackageService pm = AltActivityManagerService.getInstance(app).getPackageManager();

        assertEquals(0, pm.installPackageWithOptions(7, GAME, apk(pm), "com.android.vending", 0, true, true, true));

        // laid out under the sandbox dir: the apk, its signatures and the user's data dir
        assertTrue(new File(SandboxPackageManager.getBaseApk(GAME)).isFile());
        assertTrue(new File(SandboxPackageManager.getSignatureDirFor(GAME), "0").isFile());
        assertTrue(new File(SandboxPackageManager.getUserPackageDir(7, GAME)).isDirectory());
        assertTrue(pm.isPluginPackage(7, GAME));
        assertFalse(pm.isPackageInstalledForUser(1, GAME));

        // queried for the user: the launcher activity resolves, the package info carries the version
        // and the components asked for
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME);
        ResolveInfo launch = pm.resolveActivity(7, launcher);
        assertEquals("com.mojang.minecraftpe.MainActivity", launch.activityInfo.name);
        assertNull(pm.resolveActivity(1, launcher));
        PackageInfo info = pm.getPackageInfo(7, null, GAME, PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS
                | PackageManager.GET_PROVIDERS);
        assertEquals(1021300, info.versionCode);
        assertEquals(2, info.activities.length);
        assertEquals(1, info.receivers.length);
        assertEquals(1, info.providers.length);
        // an activity asked for by its name relative to the package, as the game's manifest may write it
        assertEquals(GAME + ".ShareActivity", pm.getActivityInfo(7, null, new ComponentName(GAME, ".ShareActivity"), 0).name);

        // the parsed-package cache is written at the next start and read back after it
        new PackageCacheManager(new HostPackageManager(app), app, VirtualPackageManager.getInstance(app)).getCaches(null, null, null);
        File cacheFile = SandboxPackageManager.getFileInSandbox("packages_cache.ini");
        for (int i = 0; i < 100 && PackageCacheStore.loadCache().secondaryCache.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(cacheFile.isFile());
        AltPackageParserCache cached = PackageCacheStore.loadCache().secondaryCache.get(GAME);
        assertEquals(new File(SandboxPackageManager.getBaseApk(GAME)).lastModified(), cached.installTime);

        final int[] deleted = {0};
        pm.deletePackage(7, GAME, new IPackageDeleteObserver.Stub() {
            @Override
            public void packageDeleted(String packageName, int returnCode) {
                deleted[0] = returnCode;
            }
        }, null);
        assertEquals(PackageManager.DELETE_SUCCEEDED, deleted[0]);
        assertFalse(pm.isPackageInstalledForUser(7, GAME));
        assertFalse(new File(SandboxPackageManager.getBaseApk(GAME)).exists());
        assertFalse(new File(SandboxPackageManager.getUserPackageDir(7, GAME)).exists());
    }

    /** A receiver filter for a protected broadcast gets the sandbox's renamed action instead of the real one. */
    @Test
    public void receiverFilterForAProtectedActionIsRenamed() {
        SandboxPackageService pm = AltActivityManagerService.getInstance(RuntimeEnvironment.getApplication()).getPackageManager();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction("com.mojang.minecraftpe.OWN");

        IntentFilter renamed = pm.filterActions(7, filter);

        assertEquals(2, renamed.countActions());
        assertTrue(renamed.hasAction("com.mojang.minecraftpe.OWN"));
        assertTrue(renamed.hasAction(AppInviteContent.Builder.wrapProtectedAction(Intent.ACTION_PACKAGE_ADDED)));
    }

    /** A package already in the sandbox is added for a second user; it leaves the sandbox with its last user. */
    @Test
    public void aSecondUserGetsAPackageAlreadyInTheSandbox() throws Exception {
        SandboxPackageService pm = AltActivityManagerService.getInstance(RuntimeEnvironment.getApplication()).getPackageManager();
        String apk = apk(pm);
        assertEquals(0, pm.installPackageWithOptions(3, GAME, apk, "com.android.vending", 0, true, false, true));

        assertEquals(0, pm.installPackageWithOptions(6, GAME, apk, "com.android.vending", 0, true, false, true));
        assertTrue(pm.isPackageInstalledForUser(6, GAME));
        pm.deletePackage(3, GAME, null, null);
        assertTrue(new File(SandboxPackageManager.getBaseApk(GAME)).isFile());
        pm.deletePackage(6, GAME, null, null);
        assertFalse(new File(SandboxPackageManager.getBaseApk(GAME)).exists());
    }

    /** A package with saved mock data keeps its sandbox copy at the next start, though the device has the same version. */
    @Test
    public void packageWithSavedMockDataStaysInTheSandboxAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SandboxPackageService pm = AltActivityManagerService.getInstance(app).getPackageManager();
        assertEquals(0, pm.installPackageWithOptions(7, GAME, apk(pm), "com.android.vending", 0, true, false, true));
        VirtualPackageManager.getInstance(app).clearMockData(GAME);
        AppScreens.installGame(app);

        Field instance = VirtualPackageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object running = instance.get(null);
        instance.set(null, null);
        assertFalse(VirtualPackageManager.getInstance(app).getEnabledPackages().contains(GAME));
        instance.set(null, running);
        pm.deletePackage(7, GAME, null, null);
    }

    /** The package list crosses the binder as an out parameter, with the version the client compares. */
    @Test
    public void packageListReachesARemoteClient() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final SandboxPackageService pm = AltActivityManagerService.getInstance(app).getPackageManager();
        pm.installPackageWithOptions(5, GAME, apk(pm), "com.android.vending", 0, true, false, false);

        // a binder without the local interface, as a stub process sees the core's
        IBinder remote = new android.os.Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                return pm.transact(code, data, reply, flags);
            }
        };
        AltPackageManager client = AltPackageManager.AltPackageManagerStub.asInterface(remote);
        AltParceledListSlice<AltPackage> list = new AltParceledListSlice<>(new ArrayList<AltPackage>());
        int version = client.getPackageList(5, 0, list);
        assertEquals(1, list.getList().size());
        assertEquals(GAME, list.getList().get(0).packageName);
        assertTrue(list.getList().get(0).isPlugin);

        AltParceledListSlice<AltPackage> unchanged = new AltParceledListSlice<>(new ArrayList<AltPackage>());
        assertEquals(version, client.getPackageList(5, version, unchanged));
        assertTrue(unchanged.getList().isEmpty());
        // the installed packages name the game's apk in the sandbox, as the single-package query does
        PackageInfo listed = client.getInstalledPackages(5, null, 0).get(0);
        assertEquals(GAME, listed.packageName);
        assertEquals(SandboxPackageManager.getBaseApk(GAME), listed.applicationInfo.sourceDir);
        assertNotNull(client.getApplicationInfo(5, null, GAME, 0));
        pm.deletePackage(5, GAME, null, null);
    }
}
