/*
 * Builds the on-disk paths that sandboxed packages use under the host app's data directory, and
 * patches the package-manager records that describe those packages. The static path helpers and
 * the fix methods rewrite uid, data directories, apk and library paths, and enabled state,
 * according to the static AltCapabilities. A singleton created by init wraps a remote
 * AltPackageManager, and most instance queries forward to it with the current vuid and client
 * instance. When the remote call throws RemoteException, the stack trace is printed and a fallback
 * value is returned; otherwise the results are patched. A local name-to-AltPackage cache is
 * refreshed under the instance lock before each lookup; getInstance returns null until init has
 * run.
 */
package com.ixtatec.assistant;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageDeleteObserver2;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.core.client.AltCapabilities;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.r.android.content.pm.ApplicationInfoL;
import com.melvabex.sandbox.r.android.content.pm.ApplicationInfoN;
import com.melvabex.sandbox.s.packageinstaller.PackageInstallInfo;
import com.melvabex.sandbox.s.service.AltDexOverride;
import com.melvabex.sandbox.s.service.AltPackage;
import com.melvabex.sandbox.s.service.AltPackageManager;
import com.melvabex.sandbox.s.service.AltParceledListSlice;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide entry point: the static half computes paths and patches records, while the
 * singleton instance owns the remote service handle and a versioned cache of the sandbox's
 * packages.
 */
public final class SandboxPackageManager {
    /**
     * Set once by init; later init calls keep the first instance and ignore their service
     * argument.
     */
    private static SandboxPackageManager instance;
    /**
     * Static, so one policy object governs uid and data-dir rewriting for every caller, including
     * the static fix methods that run without an instance.
     */
    private static AltCapabilities capabilities;
    /**
     * HashMap keyed by packageName; it is read and replaced only inside synchronized(this) blocks,
     * which is what keeps this non-thread-safe map consistent across binder and app threads.
     */
    private Map<String, AltPackage> packages;
    /**
     * Remote package service that every query forwards to; its RemoteExceptions are caught per
     * call and never propagate.
     */
    private AltPackageManager service;
    /**
     * Version of the list last loaded into packages; it starts at 0, and the service compares
     * against it to decide whether a new list is needed.
     */
    private int packageListVersion;

    static {
        // Gives capabilities a value before any static method can run, so fixApplicationInfo never
        // sees null unless setCapabilities(null) is called.
        capabilities = AltCapabilities.DEFAULT;
    }

    /**
     * Private so that only init can build the singleton.
     */
    private SandboxPackageManager(AltPackageManager service2) {
        service = service2;
        packages = new HashMap();
    }

    public static SandboxPackageManager getInstance() {
        return instance;
    }

    public static String getUserPackageDir(int userId, String packageName) {
        // Trailing-slash form, e.g. userId 3 and com.example.app give
        // "/data/data/<hosted>/<sandboxPackage>/3/com.example.app/".
        return getUserPackageDirPath(userId, packageName, true);
    }

    public static String getUserPackageDirPath(int userId, String packageName, boolean slash) {
        // Both branches build the same path and differ only by the trailing slash; the root is the
        // hosted package's data dir, then the sandbox folder, the numeric user id and the package
        // name.
        return slash ? String.format("/data/data/%s/%s/%d/%s/", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, userId, packageName)
            : String.format("/data/data/%s/%s/%d/%s", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, userId, packageName);
    }

    public static String getPackageFilePath(String packageName, int userId, String name) {
        // Same per-user package directory as getUserPackageDirPath, with a file name appended and
        // no trailing slash.
        return String.format("/data/data/%s/%s/%d/%s/%s", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, userId, packageName, name);
    }

    public static String getLibDirForVersion(String pkgName, String version, boolean slash) {
        // Rooted at the core package rather than the hosted one, with the version embedded in the
        // folder name, e.g. version "2" gives ".../lib-2/<pkg>/".
        return slash ? String.format("/data/data/%s/%s/lib-%s/%s/", ClientProcess.getCorePackage(), BuildFlags.sandboxPackage, version, pkgName)
            : String.format("/data/data/%s/%s/lib-%s/%s", ClientProcess.getCorePackage(), BuildFlags.sandboxPackage, version, pkgName);
    }

    public static String getLibDirForPackage(String pkgName, boolean slash) {
        // Also rooted at the core package; fixApplicationInfo uses this path as nativeLibraryDir
        // for packages that carry their own libraries.
        return slash ? String.format("/data/data/%s/%s/%s/%s/", ClientProcess.getCorePackage(), BuildFlags.sandboxPackage, "lib", pkgName)
                : String.format("/data/data/%s/%s/%s/%s", ClientProcess.getCorePackage(), BuildFlags.sandboxPackage, "lib", pkgName);
    }

    public static String getPackageDir(String packageName, boolean slash, boolean tmp) {
        // With tmp true the result sits under the install staging folder, e.g.
        // ".../app/.installtmp/com.example.app"; with tmp false it is ".../app/com.example.app".
        return slash ? String.format("%s/%s/", getAppInstallDir(false, tmp), packageName) : String.format("%s/%s", getAppInstallDir(false, tmp), packageName);
    }

    public static String getSessionDir(boolean slash) {
        // Shared, not per user; getUserRootDir appends user ids below it.
        return slash ? String.format("/data/data/%s/%s/%s/", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, ".session_dir")
            : String.format("/data/data/%s/%s/%s", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, ".session_dir");
    }

    private static String getAppInstallDir(boolean slash, boolean tmp) {
        // The tmp flag appends "/.installtmp" to the app folder, so staged and installed copies of
        // a package share one parent.
        return slash ? String.format("/data/data/%s/%s/%s%s/", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, "app", tmp ? "/.installtmp" : "")
            : String.format("/data/data/%s/%s/%s%s", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, "app", tmp ? "/.installtmp" : "");
    }

    /**
     * Mutates info in place, in this order: uid, enabled, data dirs, and then library and apk
     * paths from pkg. With a null pkg only the first three steps run.
     */
    public static void fixApplicationInfo(int vuid, ApplicationInfo info, AltPackage pkg) {
        // The policy decides per package whether the caller's own uid is reported; every other
        // package gets the fixed value in the else branch.
        if (capabilities.useHostUid(info.packageName)) {
            info.uid = android.os.Process.myUid();
        } else {
            info.uid = 99999;
        }

        info.enabled = true;
        // When the capabilities keep the original data dir, all three data-dir fields are left as
        // the service returned them.
        if (!capabilities.keepsOriginalDataDir()) {
            info.dataDir = getUserPackageDirPath(vuid, info.packageName, false);
            // Strictly greater than M, so these two fields are touched on N and later only.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                // Only fields that already hold a value are redirected, so a record that never had
                // a device-protected dir does not gain one.
                if (ApplicationInfoN.deviceProtectedDataDir.get(info) != null) {
                    ApplicationInfoN.deviceProtectedDataDir.set(info, getDeviceProtectedDir(vuid, info.packageName, false));
                }

                if (ApplicationInfoN.credentialProtectedDataDir.get(info) != null) {
                    ApplicationInfoN.credentialProtectedDataDir.set(info, getUserPackageDirPath(vuid, info.packageName, false));
                }
            }
        }

        if (pkg != null) {
            // Runs before the plugin branch, so for a package that is both a plugin and carries
            // custom libraries, the plugin lib path set at the end of that branch wins.
            if (pkg.customLibraries) {
                info.nativeLibraryDir = getLibDirForPackage(info.packageName, true);
            }

            if (pkg.isPlugin) {
                // In harden mode callers see the standard apk path the loaded application gets.
                if (NativeUtils.a() && TextUtils.equals(info.packageName, ClientProcess.getInitPackage()) && !"com.mock".equals(info.packageName)) {
                    String filePath = info.publicSourceDir;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On L and later, e.g. com.example.app becomes
                        // "/data/app/com.example.app-1/base.apk"; on older releases it becomes
                        // "/data/app/com.example.app-1.apk".
                        filePath = String.format("/data/app/%s-1/base.apk", info.packageName);
                    } else {
                        filePath = String.format("/data/app/%s-1.apk", info.packageName);
                    }

                    info.publicSourceDir = filePath;
                } else {
                    // Otherwise the path points at the copy installed inside the sandbox's app
                    // folder.
                    info.publicSourceDir = getPluginApkPath(info.packageName);
                }

                // sourceDir always mirrors publicSourceDir, so both name the same apk.
                info.sourceDir = info.publicSourceDir;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The L-era scan fields and split arrays are set through reflection wrappers,
                    // and each split array holds the one base apk, so code that walks splits finds
                    // only that file.
                    ApplicationInfoL.scanSourceDir.set(info, info.sourceDir);
                    ApplicationInfoL.scanPublicSourceDir.set(info, info.sourceDir);
                    ApplicationInfoL.splitPublicSourceDirs.set(info, new String[]{info.sourceDir});
                    ApplicationInfoL.splitSourceDirs.set(info, new String[]{info.sourceDir});
                    // An empty processName would leave the process unnamed, so it falls back to
                    // the package name, as Android does by default.
                    if (TextUtils.isEmpty(info.processName)) {
                        info.processName = info.packageName;
                    }
                }

                // The lib folder sits next to the installed apk, e.g.
                // ".../app/com.example.app/lib/".
                info.nativeLibraryDir = getLibPath(info.packageName, true, false);
            }
        }
    }

    /**
     * Requires info.applicationInfo to be non-null, since it is dereferenced without a check. Any
     * component arrays carried by the record are patched through fixComponentInfo.
     */
    public static void fixPackageInfo(int vuid, PackageInfo info, AltPackage pkg) {
        if (capabilities.useHostUid(info.packageName)) {
            info.applicationInfo.uid = android.os.Process.myUid();
        } else {
            info.applicationInfo.uid = 99999;
        }

        info.applicationInfo.enabled = true;
        // Repeats the uid and data-dir rewrite of fixApplicationInfo, so that non-plugin packages
        // also get it; for plugins the call below does it again.
        if (!capabilities.keepsOriginalDataDir()) {
            info.applicationInfo.dataDir = getUserPackageDirPath(vuid, info.packageName, false);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (ApplicationInfoN.deviceProtectedDataDir.get(info.applicationInfo) != null) {
                    ApplicationInfoN.deviceProtectedDataDir.set(info.applicationInfo, getDeviceProtectedDir(vuid, info.packageName, false));
                }

                if (ApplicationInfoN.credentialProtectedDataDir.get(info.applicationInfo) != null) {
                    ApplicationInfoN.credentialProtectedDataDir.set(info.applicationInfo, getUserPackageDirPath(vuid, info.packageName, false));
                }
            }
        }

        // Only plugins reach the apk and library path rewrite of fixApplicationInfo.
        if (pkg != null && pkg.isPlugin) {
            fixApplicationInfo(vuid, info.applicationInfo, pkg);
        }

        // Cleared unconditionally, so callers never see instrumentation entries for these
        // packages.
        info.instrumentation = null;
        if (info.activities != null) {
            fixComponentInfos(vuid, pkg, info.activities);
        }

        if (info.receivers != null) {
            fixComponentInfos(vuid, pkg, info.receivers);
        }

        if (info.services != null) {
            fixComponentInfos(vuid, pkg, info.services);
        }

        if (info.providers != null) {
            fixComponentInfos(vuid, pkg, info.providers);
        }
    }

    /**
     * Each component carries its own applicationInfo, which is patched here as well, so the
     * component and package views stay consistent.
     */
    public static void fixComponentInfo(int vuid, AltPackage pkg, ComponentInfo info) {
        if (pkg != null) {
            Boolean state = pkg.componentStatus.get(info.name);
            // An explicit setting wins; without one the component is enabled unless it is listed
            // as statically disabled. For example, an entry of false disables the component even
            // if it is not in disableStaticComponents.
            info.enabled = state != null ? state : !pkg.disableStaticComponents.contains(info.name);
            fixApplicationInfo(vuid, info.applicationInfo, pkg);
        }
    }

    /**
     * A null pkg passes through to fixComponentInfo, which then leaves every entry unchanged.
     */
    private static void fixComponentInfos(int vuid, AltPackage pkg, ComponentInfo... components) {
        ComponentInfo[] array = components;
        int count = components.length;

        for (int i = 0; i < count; ++i) {
            ComponentInfo info = array[i];
            fixComponentInfo(vuid, pkg, info);
        }

    }

    /**
     * Resolves an activity alias to its target: the ResolveInfo is given the target's
     * ActivityInfo, looked up with flags 0.
     */
    public static void resolveTargetActivity(Context context, Intent intent, ResolveInfo resolveInfo) {
        if (resolveInfo.activityInfo.targetActivity != null) {
            try {
                ComponentName name = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.targetActivity);
                resolveInfo.activityInfo = context.getPackageManager().getActivityInfo(name, 0);
                // Only explicit intents are re-pointed at the target; implicit intents keep
                // resolving by action and data.
                if (intent.getComponent() != null) {
                    intent.setComponent(name);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Takes effect for every later fix call in this process, since the field is static.
     */
    public static void setCapabilities(AltCapabilities capabilities2) {
        capabilities = capabilities2;
    }

    /**
     * Not synchronized, so two threads calling it at once could each build an instance; the second
     * assignment then replaces the first.
     */
    public static void init(AltPackageManager service) {
        if (instance == null) {
            instance = new SandboxPackageManager(service);
        }

    }

    public static AltCapabilities getCapabilities() {
        return capabilities;
    }

    public static String getExternalDataDir(int vuid, String pkg) {
        // e.g. "<external storage>/Android/data/<hosted>/<sandboxPackage>/<vuid>/<pkg>/".
        return String.format("%s%s/", String.format("%s/Android/data/%s/%s/%d/", Environment.getExternalStorageDirectory(), ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, vuid), pkg);
    }

    private static String getDeviceProtectedDir(int vuid, String pkg, boolean slash) {
        // The user segment is fixed at 0; the sandbox user is instead the vuid segment deeper in
        // the path.
        return slash ? String.format("/data/user_de/0/%s/%s/%d/%s/", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, vuid, pkg) : String.format("/data/user_de/0/%s/%s/%d/%s", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, vuid, pkg);
    }

    public static String getBaseApkPath(String packageName, boolean tmp) {
        String dir = getPackageDir(packageName, false, tmp);
        // Installed apks are named "base-1.apk" inside the package directory.
        return String.format("%s/%s", dir, "base-1.apk");
    }

    public static String getLibPath(String packageName, boolean slash, boolean tmp) {
        // The slash flag applies only to the end of the path; the package dir itself is always
        // taken without a trailing slash.
        return slash ? String.format("%s/%s/", getPackageDir(packageName, false, tmp), "lib") : String.format("%s/%s", getPackageDir(packageName, false, tmp), "lib");
    }

    public static String getUserDataDir(int userId) {
        return String.format("/data/data/%s/%s/%d/", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, userId);
    }

    public static String getDeviceProtectedPkgDir(int vuid, String pkg) {
        return getDeviceProtectedDir(vuid, pkg, true);
    }

    public static String getSignatureDir(String packageName, boolean tmp) {
        String dir = getPackageDir(packageName, false, tmp);
        // Signatures are kept in a hidden folder inside the package directory, honoring the tmp
        // staging flag.
        return String.format("%s/%s/", dir, ".signatrue");
    }

    public static String getExternalUserDir(int vuid) {
        // Unlike getExternalDataDir, this path is not under Android/data of the hosted package.
        return String.format("%s/%s/%d/", Environment.getExternalStorageDirectory(), BuildFlags.sandboxPackage, vuid);
    }

    public static String getLibPathForPkg(String packageName, boolean slash) {
        return getLibPath(packageName, slash, false);
    }

    public static String getTmpDir() {
        return String.format("/data/data/%s/%s/%s/", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, ".sandbox_tmp");
    }

    public static String getSettingsFilePath(int userId) {
        return String.format("/data/data/%s/%s/%d/%s", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, userId, ".dasettings");
    }

    public static String getExternalTmpDir() {
        return String.format("%s/Android/data/%s/%s/%s/", Environment.getExternalStorageDirectory(), ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, ".sandbox_tmp");
    }

    public static String getUserRootDir(int userId) {
        // Per-user roots live under the session directory, e.g. user 2 gives
        // ".../.session_dir/2/".
        String dir = getSessionDir(false);
        return String.format("%s/%d/", dir, userId);
    }

    public static String getAppInstallDir() {
        // The public form always ends in a slash and never points at the staging folder.
        return getAppInstallDir(true, false);
    }

    public static String getDeviceProtectedTmpDir() {
        // Like getDeviceProtectedDir, this uses user 0 of the device-protected storage.
        return String.format("/data/user_de/0/%s/%s/%s/", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, ".sandbox_tmp");
    }

    // Reloads the package cache when the service reports a newer list version.
    private int refreshPackages() {
        // Starts from the cached version, so a failed remote call returns it unchanged and the
        // cache stays as it was.
        int newVersion = packageListVersion;

        try {
            // An empty slice is passed in and read back afterwards, which is how the new package
            // list comes through the remote call.
            AltParceledListSlice<AltPackage> list = new AltParceledListSlice<AltPackage>(new ArrayList());
            // The current version is sent along; when the service returns the same number, the
            // cache is kept and the slice contents are ignored.
            newVersion = service.getPackageList(ClientProcess.getVuid(), packageListVersion, list);
            if (newVersion != packageListVersion) {
                packageListVersion = newVersion;
                // The cache is replaced wholesale, so packages removed from the sandbox drop out
                // as well. Not synchronized itself, so every caller holds the instance lock.
                packages.clear();
                for (AltPackage pkg : list.getList()) {
                    packages.put(pkg.packageName, pkg);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return newVersion;
    }

    public static File getFileInSandbox(String fileName) {
        String path = String.format("/data/data/%s/%s", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage);
        File dir = new File(path);
        // Creates the sandbox root as a side effect; the mkdirs result is ignored, so the File is
        // returned even if the folder could not be made.
        dir.mkdirs();
        return new File(dir, fileName);
    }

    public static String getLibDirFor(String pkg) {
        // Rooted at the hosted package, whereas getLibDirForPackage uses the core package.
        return String.format("/data/data/%s/%s/%s/%s/", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, "lib", pkg);
    }

    public static String getDexDir(String pkg) {
        return String.format("/data/data/%s/%s/%s/%s/", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, "dex", pkg);
    }

    public static String getAppDir(String pkg) {
        return getPackageDir(pkg, true, false);
    }

    public static String getBaseApk(String pkg) {
        return getBaseApkPath(pkg, false);
    }

    public static String getSignatureDirFor(String pkg) {
        return getSignatureDir(pkg, false);
    }

    public static String getApkPath(String pkg) {
        return getPluginApkPath(pkg);
    }

    public static String getPrivateApkPath(String pkg) {
        // Rooted at the 64-bit sandbox package's data dir, and returns the package's directory
        // there, not an apk file.
        String object = String.format("/data/data/%s/%s/%s%s", BuildFlags.sandbox64Package, BuildFlags.sandboxPackage, "app", "");
        return String.format("%s/%s", object, pkg);
    }

    public static String getInstalledApkPath(String pkg) {
        return getPluginApkPath(pkg);
    }

    public static String getAppPath(String pkg) {
        return String.format("/data/data/%s/%s/%s/%s", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, "app", pkg);
    }

    private boolean isPlugin(String packageName) {
        synchronized (this) {
            // The refresh and the lookup share one lock, so the answer matches a single cache
            // version.
            packageListVersion = refreshPackages();
            AltPackage pkg = packages.get(packageName);
            // Packages unknown to the sandbox count as not plugins.
            return pkg != null && pkg.isPlugin;
        }
    }

    private static String getPluginApkPath(String pkg) {
        // Produces the same string as getBaseApkPath(pkg, false), e.g.
        // ".../app/com.example.app/base-1.apk".
        String dir = String.format("%s/%s", String.format("/data/data/%s/%s/%s%s", ClientProcess.getHostedPackage(), BuildFlags.sandboxPackage, "app", ""), pkg);
        return String.format("%s/%s", dir, "base-1.apk");
    }

    public final int getComponentState(ComponentName name) {
        synchronized (this) {
            packageListVersion = refreshPackages();
            AltPackage pkg = packages.get(name.getPackageName());
            if (pkg == null) {
                return 0;
            } else {
                Boolean state = pkg.componentStatus.get(name.getClassName());
                // Maps to 1 for an explicit enable and 2 for an explicit disable, and to 0 when
                // there is no record or no explicit setting; these are the numbers of
                // PackageManager's COMPONENT_ENABLED_STATE_DEFAULT, ENABLED and DISABLED.
                return state != null ? (state ? 1 : 2) : 0;
            }
        }
    }

    public final int checkPermission(String permName, String pkgName) {
        // A failed call returns 0, the value of PackageManager.PERMISSION_GRANTED.
        int result = 0;

        try {
            result = service.checkPermission(ClientProcess.getVuid(), permName, pkgName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public final IntentFilter resolveIntentFilter(IntentFilter filter) {
        IntentFilter intent = null;

        try {
            intent = service.resolveIntentFilter(ClientProcess.getVuid(), filter);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return intent;
    }

    public final ActivityInfo getActivityInfo(ComponentName name, int flags) {
        ActivityInfo activity = null;
        // Names outside the sandbox or not flagged as plugins return null without contacting the
        // service.
        if (isPlugin(name.getPackageName())) {
            try {
                activity = service.getActivityInfo(ClientProcess.getVuid(), ClientProcess.getInstance(), name, flags);
                if (activity != null) {
                    // fixComponents refreshes the cache again and patches only when the package is
                    // found there.
                    fixComponents(activity);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return activity;
    }

    public final PackageInfo getPackageInfo(String packageName, int flags) {
        PackageInfo pkg = null;
        // Same gating as getActivityInfo: a non-plugin package yields null.
        if (isPlugin(packageName)) {
            try {
                pkg = service.getPackageInfo(ClientProcess.getVuid(), ClientProcess.getInstance(), packageName, flags);
                if (pkg != null) {
                    fixPackageInfos(pkg);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return pkg;
    }

    public final AltPackage getAltPackage(String packageName) {
        synchronized (this) {
            packageListVersion = refreshPackages();
            // Returns the cached object itself, so changes to it affect every later lookup until
            // the next refresh replaces the map.
            return packages.get(packageName);
        }
    }

    public final List<PackageInfo> getInstalledPackages(int flags) {
        List<PackageInfo> list = null;

        try {
            list = service.getInstalledPackages(ClientProcess.getVuid(), ClientProcess.getInstance(), flags);
            // Also reached when the service returns null, since fixPackages ignores a null
            // collection.
            fixPackages(list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return list;
    }

    public final List<ResolveInfo> queryIntentActivities(Intent intent, String type, int flags) {
        List<ResolveInfo> info = null;

        try {
            info = service.queryIntentActivities(ClientProcess.getVuid(), ClientProcess.getInstance(), intent, type, flags);
            this.fixResolveInfos(info);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return info;
    }

    public final List<PackageInfo> getPackageInfos(String[] pkgArray, int flags) {
        List<PackageInfo> packageInfos = null;

        try {
            // Unlike getInstalledPackages, the results are returned without patching.
            packageInfos = service.getPackageInfos(ClientProcess.getVuid(), ClientProcess.getInstance(), pkgArray, flags);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return packageInfos;
    }

    public final void setComponentEnabledSetting(ComponentName componentName, int state, int flags) {
        try {
            service.setComponentEnabledSetting(ClientProcess.getVuid(), componentName, state, flags);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public final void installPackage(PackageInstallInfo install) {
        try {
            // Stamps the caller's install record with this process's vuid before sending, so the
            // caller's object is changed as well.
            install.vuid = ClientProcess.getVuid();
            service.installPackage(install);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public final void deletePackage(String packageName, IPackageDeleteObserver observer, IPackageDeleteObserver2 observer2) {
        try {
            service.deletePackage(ClientProcess.getVuid(), packageName, observer, observer2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public final void getPackageSize(String packageName, IPackageStatsObserver observer) {
        try {
            service.getPackageSizeInfo(ClientProcess.getVuid(), packageName, observer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public final void fixResolveInfos(Collection<ResolveInfo> resolveInfo) {
        if (resolveInfo != null) {
            synchronized (this) {
                // One refresh covers the whole loop, so every entry is patched against the same
                // cache version.
                packageListVersion = refreshPackages();

                for (ResolveInfo info : resolveInfo) {
                    AltPackage pkg;
                    if (info.activityInfo != null) {
                        // A package not in the cache gives null here, and fixComponentInfo then
                        // leaves the entry as it is.
                        pkg = packages.get(info.activityInfo.packageName);
                        fixComponentInfo(ClientProcess.getVuid(), pkg, info.activityInfo);
                    }

                    // The providerInfo field of ResolveInfo exists only from KITKAT on, hence the
                    // version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && info.providerInfo != null) {
                        pkg = packages.get(info.providerInfo.packageName);
                        fixComponentInfo(ClientProcess.getVuid(), pkg, info.providerInfo);
                    }

                    if (info.serviceInfo != null) {
                        pkg = packages.get(info.serviceInfo.packageName);
                        fixComponentInfo(ClientProcess.getVuid(), pkg, info.serviceInfo);
                    }
                }
            }
        }

    }

    // Only the first entry is processed.
    public final void fixApplicationInfos(ApplicationInfo... applicationInfos) {
        synchronized (this) {
            packageListVersion = refreshPackages();
            // An empty array throws ArrayIndexOutOfBoundsException, and a package not in the cache
            // is left unpatched.
            ApplicationInfo info = applicationInfos[0];
            AltPackage pkg = packages.get(info.packageName);
            if (pkg != null) {
                fixApplicationInfo(ClientProcess.getVuid(), info, pkg);
            }
        }

    }

    // Only the first entry is processed.
    public final void fixComponents(ComponentInfo... componentInfos) {
        synchronized (this) {
            packageListVersion = refreshPackages();
            // Uses the component's own packageName for the lookup; the same empty-array and
            // unknown-package rules apply as in fixApplicationInfos.
            ComponentInfo info = componentInfos[0];
            AltPackage pkg = packages.get(info.packageName);
            if (pkg != null) {
                fixComponentInfo(ClientProcess.getVuid(), pkg, info);
            }
        }

    }

    // Only the first entry is processed.
    public final void fixPackageInfos(PackageInfo... packageInfos) {
        synchronized (this) {
            packageListVersion = refreshPackages();
            // An empty array throws; a package not in the cache is left as the service returned
            // it.
            PackageInfo info = packageInfos[0];
            AltPackage pkg = packages.get(info.packageName);
            if (pkg != null) {
                fixPackageInfo(ClientProcess.getVuid(), info, pkg);
            }
        }

    }

    public final String[] filterMissingPackages(String[] packageNames) {
        synchronized (this) {
            packageListVersion = refreshPackages();
            // A HashSet collapses duplicates and drops input order, e.g. ["a","b","a"] with only
            // "b" installed gives ["a"].
            Set<String> missingPkgs = new HashSet();
            Set<String> nameSet = packages.keySet();
            String[] names = packageNames;
            int count = packageNames.length;

            for (int i = 0; i < count; ++i) {
                String packageName = names[i];
                if (!nameSet.contains(packageName)) {
                    missingPkgs.add(packageName);
                }
            }

            return missingPkgs.toArray(new String[0]);
        }
    }

    public final int getPackageStatus(String packageName) {
        // Returned unchanged when the remote call fails.
        int status = -3;

        try {
            status = service.getPackageStatus(ClientProcess.getVuid(), packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return status;
    }

    public final ActivityInfo getReceiverInfo(ComponentName name, int flags) {
        ActivityInfo ri = null;

        // Same plugin gating as getActivityInfo, applied to receivers.
        if (isPlugin(name.getPackageName())) {
            try {
                ri = service.getReceiverInfo(ClientProcess.getVuid(), ClientProcess.getInstance(), name, flags);
                if (ri != null) {
                    fixComponents(ri);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ri;
    }

    public final ApplicationInfo getApplicationInfo(String packageName, int flags) {
        ApplicationInfo info = null;

        if (isPlugin(packageName)) {
            try {
                info = service.getApplicationInfo(ClientProcess.getVuid(), ClientProcess.getInstance(), packageName, flags);
                if (info != null) {
                    // The varargs form patches just this one record.
                    fixApplicationInfos(info);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    public final List<ApplicationInfo> getInstalledApplications(int flags) {
        List<ApplicationInfo> apps = null;

        try {
            apps = service.getInstalledApplications(ClientProcess.getVuid(), ClientProcess.getInstance(), flags);
            // A null list is tolerated, since fixApplications skips it.
            fixApplications(apps);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return apps;
    }

    public final List<ResolveInfo> queryBroadcastReceivers(Intent intent, String type, int flags) {
        List<ResolveInfo> list = null;

        try {
            list = service.queryBroadcastReceivers(ClientProcess.getVuid(), ClientProcess.getInstance(), intent, type, flags);
            this.fixResolveInfos(list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return list;
    }

    public final void fixPackages(Collection<PackageInfo> packageInfo) {
        if (packageInfo != null) {
            synchronized (this) {
                packageListVersion = refreshPackages();

                for (PackageInfo pi : packageInfo) {
                    // Packages not in the cache keep the uid and paths the service reported.
                    AltPackage pkg = packages.get(pi.packageName);
                    if (pkg != null) {
                        fixPackageInfo(ClientProcess.getVuid(), pi, pkg);
                    }
                }
            }
        }

    }

    public final boolean isSameSignature(String pkgName1, String pkgName2) {
        // A failed call reports the signatures as matching.
        boolean result = true;

        try {
            result = service.isSameSignature(pkgName1, pkgName2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * An authority names no package, so there is no plugin check here; fixComponents patches the
     * result only if its package is cached.
     */
    public final ProviderInfo getProviderInfo(String authority, int flags) {
        ProviderInfo result = null;

        try {
            result = service.resolveContentProvider(ClientProcess.getVuid(), ClientProcess.getInstance(), authority, flags);
            if (result != null) {
                fixComponents(result);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public final ServiceInfo getServiceInfo(ComponentName name, int flags) {
        ServiceInfo si = null;

        // Same plugin gating as getActivityInfo, applied to services.
        if (isPlugin(name.getPackageName())) {
            try {
                si = service.getServiceInfo(ClientProcess.getVuid(), ClientProcess.getInstance(), name, flags);
                if (si != null) {
                    fixComponents(si);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return si;
    }

    public final List<ResolveInfo> queryIntentServices(Intent intent, String type, int flags) {
        List<ResolveInfo> rInfoList = null;

        try {
            rInfoList = service.queryIntentServices(ClientProcess.getVuid(), ClientProcess.getInstance(), intent, type, flags);
            this.fixResolveInfos(rInfoList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return rInfoList;
    }

    public final void fixProviders(Collection<ProviderInfo> providers) {
        if (providers != null) {
            synchronized (this) {
                packageListVersion = refreshPackages();

                for (ComponentInfo pi : providers) {
                    // Only providers of cached packages are patched.
                    AltPackage pkg = packages.get(pi.packageName);
                    if (pkg != null) {
                        fixComponentInfo(ClientProcess.getVuid(), pkg, pi);
                    }
                }
            }
        }

    }

    public final boolean isPackageInstalled(String packageName) {
        // A failed call reports the package as not installed.
        boolean result = false;

        try {
            result = service.isPackageInstalled(ClientProcess.getVuid(), packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public final String[] getPackageNames() {
        synchronized (this) {
            packageListVersion = refreshPackages();
            // Copies the key set into a new array, so later refreshes do not change the returned
            // array.
            return packages.keySet().toArray(new String[0]);
        }
    }

    public final ProviderInfo getProviderInfoFor(ComponentName name, int flags) {
        ProviderInfo pi = null;

        try {
            // The plugin check sits inside the try, but isPlugin catches its own remote errors, so
            // only the service call below can reach the catch.
            if (this.isPlugin(name.getPackageName())) {
                pi = service.getProviderInfo(ClientProcess.getVuid(), ClientProcess.getInstance(), name, flags);
                if (pi != null) {
                    fixComponents(pi);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return pi;
    }

    public final List<PermissionGroupInfo> getPermissionGroups() {
        List<PermissionGroupInfo> list = null;

        try {
            // Returned unpatched, and null if the call fails.
            list = service.getAllPermissionGroups(ClientProcess.getVuid(), ClientProcess.getInstance());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return list;
    }

    public final List<ResolveInfo> queryIntentContentProviders(Intent intent, String type, int flags) {
        List<ResolveInfo> info = null;

        try {
            info = service.queryIntentContentProviders(ClientProcess.getVuid(), ClientProcess.getInstance(), intent, type, flags);
            this.fixResolveInfos(info);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return info;
    }

    public final List<AltDexOverride> getDexOverrides(String packageName) {
        List<AltDexOverride> dexOverrides = new ArrayList();

        try {
            // The packageName argument is not sent; the service list is the same for every
            // package.
            AltDexOverride[] overrides = service.getDexOverrides();
            for (AltDexOverride override : overrides) {
                dexOverrides.add(override);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Skips API 21 and 22 (L and L_MR1). On every other release one more override is appended,
        // mapping the package's original .cache jar to a jar under the sandbox data dir and a dex
        // beside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            String originPath = String.format("/data/data/%s/.cache/classes.jar", packageName);
            String _originPath = String.format("%s/.cache/classes.jar", getUserPackageDirPath(ClientProcess.getVuid(), packageName, false));
            String targetPath = String.format("%s/.cache/classes.dex", getUserPackageDirPath(ClientProcess.getVuid(), packageName, false));
            dexOverrides.add(new AltDexOverride(originPath, _originPath, targetPath));
        }

        return dexOverrides;
    }

    public final List<ProviderInfo> getProviders(String processName, int flags) {
        List<ProviderInfo> providerList = null;

        try {
            providerList = service.queryContentProviders(ClientProcess.getVuid(), ClientProcess.getInstance(), processName, flags);
            if (providerList != null) {
                // The cache is refreshed after the remote query, so the patch uses a list at least
                // as new as the result.
                synchronized (this) {
                    packageListVersion = refreshPackages();

                    for (ComponentInfo info : providerList) {
                        AltPackage pkg = packages.get(info.packageName);
                        if (pkg != null) {
                            fixComponentInfo(ClientProcess.getVuid(), pkg, info);
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return providerList;
    }

    public final void fixApplications(Collection<ApplicationInfo> applicationInfo) {
        if (applicationInfo != null) {
            synchronized (this) {
                packageListVersion = refreshPackages();

                // Applications of unknown packages keep their original fields.
                for (ApplicationInfo info : applicationInfo) {
                    AltPackage pkg = packages.get(info.packageName);
                    if (pkg != null) {
                        fixApplicationInfo(ClientProcess.getVuid(), info, pkg);
                    }
                }
            }
        }

    }

    public final boolean hasPackage(String packageName) {
        synchronized (this) {
            packageListVersion = refreshPackages();
            // Counts any cached package, plugin or not.
            return packages.containsKey(packageName);
        }
    }

    public final boolean isPluginPackage(String packageName) {
        return isPlugin(packageName);
    }

    /**
     * Whether the stub services of this process keep it in the foreground under a hidden
     * notification: so while the process hosts a sandboxed package.
     */
    public final boolean shouldHideServiceNotification() {
        String initPackage = ClientProcess.getInitPackage();
        // A null init package answers false without touching the cache.
        return initPackage != null && hasPackage(initPackage);
    }

    public final String getInstallerPackage(String packageName) {
        String name = null;
        synchronized (this) {
            packageListVersion = refreshPackages();
            AltPackage altPackage = packages.get(packageName);
            if (altPackage != null) {
                name = altPackage.installer;
            }

            // An unknown package, or one with an empty installer, reports "android" as its
            // installer.
            if (TextUtils.isEmpty(name)) {
                name = "android";
            }

            return name;
        }
    }

    public final PermissionInfo getPermissionInfo(String permissionName) {
        PermissionInfo info = null;

        try {
            // Permission queries return the service result unpatched, and null on failure.
            info = service.getPermissionInfo(ClientProcess.getVuid(), ClientProcess.getInstance(), permissionName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return info;
    }

    public final PermissionGroupInfo getPermissionGroupInfo(String permissionName) {
        PermissionGroupInfo info = null;

        try {
            info = service.getPermissionGroupInfo(ClientProcess.getVuid(), ClientProcess.getInstance(), permissionName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return info;
    }

    public final List<PermissionInfo> queryPermissionsByGroup(String permissionName) {
        List<PermissionInfo> infoList = null;

        try {
            // The argument is passed to the service as a permission group name; the result is null
            // on failure.
            infoList = service.queryPermissionsByGroup(ClientProcess.getVuid(), ClientProcess.getInstance(), permissionName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return infoList;
    }

    public final ApplicationInfo getSandboxApplicationInfo(String packageName) {
        ApplicationInfo info = null;

        try {
            // Unlike the other queries, no vuid or client instance is sent, and the result is not
            // patched.
            info = service.getSandboxApplicationInfo(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return info;
    }
}
