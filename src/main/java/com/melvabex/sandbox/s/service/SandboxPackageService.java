package com.melvabex.sandbox.s.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageDeleteObserver2;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.HostPackageManager;
import com.ixtatec.assistant.SandboxPackageManager;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.core.client.AltCapabilities;
import com.melvabex.sandbox.core.client.ClientCallback;
import com.melvabex.sandbox.hook.VirtualPackageManager;
import com.melvabex.sandbox.packagecache.parser.AltPackageParserCache;
import com.melvabex.sandbox.packagecache.parser.AltReceiverInfoCache;
import com.melvabex.sandbox.packagecache.parser.PackageCacheManager;
import com.melvabex.sandbox.s.packageinstaller.PackageInstallInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sandbox package manager of the core process. Package files live in VirtualPackageManager
 * (plugins copied under the sandbox's app dir); this service keeps which packages each sandbox
 * user has (plugins, or packages installed on the host and added to the sandbox) in packages.ini
 * (int 1, int users, per user: int uid, int n, n AltPackage), answers the package queries of the
 * stub processes for that set, feeds the parsed-package cache and tells its listeners of changes.
 */
public final class SandboxPackageService extends AltPackageManager.AltPackageManagerStub {
    private final Context context;
    private final AltActivityManagerService service;
    private final PackageManager hostPm;
    private final VirtualPackageManager vpm;
    private final PackageCacheManager cacheManager;
    private final SparseArray<Map<String, AltPackage>> users = new SparseArray<>();
    private final List<PackageListener> listeners = new ArrayList<>();
    private final List<SyncStateListener> observers = new ArrayList<>();
    private final File file;
    private int version = 1;

    public SandboxPackageService(Context context, AltActivityManagerService service) {
        this.context = context;
        this.service = service;
        this.hostPm = context.getPackageManager();
        this.vpm = VirtualPackageManager.getInstance(context);
        this.cacheManager = new PackageCacheManager(new HostPackageManager(context), context, vpm);
        this.file = SandboxPackageManager.getFileInSandbox("packages.ini");
        load();
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    // ---- the per-user package table ----

    private void load() {
        ParcelFile.load(file, parcel -> {
            parcel.readInt();
            synchronized (users) {
                for (int u = parcel.readInt(); u > 0; u--) {
                    int uid = parcel.readInt();
                    Map<String, AltPackage> map = userMap(uid);
                    for (int n = parcel.readInt(); n > 0; n--) {
                        AltPackage pkg = new AltPackage(parcel);
                        map.put(pkg.packageName, pkg);
                    }
                }
            }
        });
    }

    /** Writes packages.ini and bumps the version the clients compare in getPackageList. */
    private void save() {
        ParcelFile.save(file, parcel -> {
            synchronized (users) {
                version++;
                parcel.writeInt(1);
                parcel.writeInt(users.size());
                for (int i = 0; i < users.size(); i++) {
                    parcel.writeInt(users.keyAt(i));
                    Map<String, AltPackage> map = users.valueAt(i);
                    parcel.writeInt(map.size());
                    for (AltPackage pkg : map.values()) {
                        pkg.writeToParcel(parcel, 0);
                    }
                }
            }
        });
    }

    private Map<String, AltPackage> userMap(int vuid) {
        Map<String, AltPackage> map = users.get(vuid);
        if (map == null) {
            map = new LinkedHashMap<>();
            users.put(vuid, map);
        }
        return map;
    }

    /** The user's package, or for vuid < 0 the package of any user. */
    private AltPackage find(int vuid, String pkg) {
        synchronized (users) {
            if (vuid >= 0) {
                Map<String, AltPackage> map = users.get(vuid);
                return map == null ? null : map.get(pkg);
            }
            for (int i = 0; i < users.size(); i++) {
                AltPackage found = users.valueAt(i).get(pkg);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
    }

    /** Package names of the user (all users for vuid < 0): plugins or host-installed ones. */
    private Set<String> names(int vuid, boolean plugins) {
        Set<String> set = new HashSet<>();
        synchronized (users) {
            for (int i = 0; i < users.size(); i++) {
                if (vuid < 0 || users.keyAt(i) == vuid) {
                    for (AltPackage pkg : users.valueAt(i).values()) {
                        if (pkg.isPlugin == plugins) {
                            set.add(pkg.packageName);
                        }
                    }
                }
            }
        }
        return set;
    }

    // ---- install and uninstall ----

    /**
     * Adds a package to a sandbox user. A package installed on the host is added as it is; any
     * other file is installed into the sandbox first; one already there (-7) is added to the user
     * as it is. Returns 0, or VirtualPackageManager's negative install code.
     */
    public int installPackageWithOptions(int vuid, String packageName, String apkPath, String installer, int flags,
                                         boolean createDataDir, boolean notifyListeners, boolean refreshCache) {
        boolean plugin = !isHostInstalled(packageName);
        boolean newInstall = true;
        if (plugin) {
            VirtualPackageManager.InstallResult result = vpm.installApk(apkPath, flags);
            if (result.code != 0 && result.code != -7) {
                return result.code;
            }
            packageName = result.packageName;
            newInstall = result.newInstall;
        }
        boolean added;
        synchronized (users) {
            Map<String, AltPackage> map = userMap(vuid);
            added = !map.containsKey(packageName);
            if (added) {
                map.put(packageName, new AltPackage(packageName, installer, plugin));
            }
        }
        save();
        if (createDataDir) {
            new File(SandboxPackageManager.getUserPackageDir(vuid, packageName)).mkdirs();
        }
        if (refreshCache) {
            cacheManager.getCaches(null, null, null);
            cacheManager.refreshPackage(packageName);
        }
        if (notifyListeners) {
            for (PackageListener listener : listeners()) {
                if (added) {
                    listener.onPackageAddedForUser(vuid, packageName);
                }
                listener.onPackageInstalled(vuid, packageName, newInstall);
            }
        }
        return 0;
    }

    private boolean isHostInstalled(String packageName) {
        try {
            return packageName != null && hostPm.getApplicationInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void installPackage(PackageInstallInfo info) {
        installPackageWithOptions(info.vuid, null, info.apkPath, info.installer, info.flags, true, true, true);
    }

    /**
     * Removes the package from the user: its processes are stopped and its data dir deleted; a
     * plugin no user keeps is uninstalled from the sandbox. The observers get 1 on success and -1
     * for a package the user does not have.
     */
    @Override
    public void deletePackage(int vuid, String packageName, IPackageDeleteObserver observer, IPackageDeleteObserver2 observer2) throws RemoteException {
        AltPackage removed;
        boolean lastUser;
        synchronized (users) {
            Map<String, AltPackage> map = users.get(vuid);
            removed = map == null ? null : map.remove(packageName);
            lastUser = find(-1, packageName) == null;
        }
        if (removed != null) {
            save();
            service.forceStopPackage(vuid, packageName);
            NativeUtils.nativeRmDir(SandboxPackageManager.getUserPackageDirPath(vuid, packageName, false));
            if (removed.isPlugin && lastUser) {
                vpm.uninstall(packageName);
            }
            cacheManager.getCaches(null, null, null);
            cacheManager.refreshPackage(packageName);
            for (PackageListener listener : listeners()) {
                listener.onPackageRemovedForUser(vuid, packageName);
                listener.onPackageUninstalled(vuid, packageName, lastUser);
            }
        }
        int code = removed != null ? PackageManager.DELETE_SUCCEEDED : PackageManager.DELETE_FAILED_INTERNAL_ERROR;
        if (observer != null) {
            observer.packageDeleted(packageName, code);
        }
        if (observer2 != null) {
            observer2.onPackageDeleted(packageName, code, null);
        }
    }

    private List<PackageListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    public void addListener(PackageListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void addObserver(SyncStateListener observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    /** Follows the host's package changes: cache entries and the sync observers. */
    public void registerPackageReceiver(Looper looper) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
                if (pkg == null) {
                    return;
                }
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                cacheManager.getCaches(null, null, null);
                cacheManager.refreshPackageCache(pkg);
                List<SyncStateListener> list;
                synchronized (observers) {
                    list = new ArrayList<>(observers);
                }
                for (SyncStateListener observer : list) {
                    if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
                        observer.onSystemPackageChanged(pkg, false);
                    } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                        if (replacing) {
                            observer.onSystemPackageUpdated(pkg);
                        } else {
                            observer.onSystemPackageAdded(pkg);
                        }
                    } else if (!replacing) {
                        observer.onSystemPackageRemoved(pkg);
                    }
                }
            }
        }, filter, null, new Handler(looper));
    }

    // ---- state the activity manager asks for ----

    /**
     * The sandbox's own helper package com.mock, when installed: the activity manager runs its
     * service for every user and keeps it out of the apps' lists, receivers and start records.
     */
    public boolean isStoredPackage(String pkg) {
        return "com.mock".equals(pkg) && vpm.isInstalled(pkg);
    }

    public boolean isHiddenPackage(String pkg) {
        AltPackage found = find(-1, pkg);
        return found != null && found.hidden;
    }

    public boolean isPackageInstalledForUser(int vuid, String pkg) {
        return pkg != null && find(vuid, pkg) != null;
    }

    @Override
    public boolean isPackageInstalled(int vuid, String pkg) {
        return isPackageInstalledForUser(vuid, pkg);
    }

    public boolean isPluginPackage(int vuid, String pkg) {
        AltPackage found = find(vuid, pkg);
        return found != null && found.isPlugin;
    }

    public boolean isPackageStopped(int vuid, String pkg) {
        AltPackage found = find(vuid, pkg);
        return found == null || found.stopped;
    }

    /** Sets the stopped state; true when it changed. */
    public boolean setPackageStopped(int vuid, String pkg, boolean stopped) {
        synchronized (users) {
            AltPackage found = find(vuid, pkg);
            if (found == null || found.stopped == stopped) {
                return false;
            }
            found.stopped = stopped;
        }
        save();
        return true;
    }

    public int[] getUserIds() {
        synchronized (users) {
            int[] ids = new int[users.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = users.keyAt(i);
            }
            return ids;
        }
    }

    public int[] getPermissionGroups() {
        return getUserIds();
    }

    public List<Integer> getUsersWithPackage(String pkg) {
        List<Integer> ids = new ArrayList<>();
        for (int id : getUserIds()) {
            if (find(id, pkg) != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    public SparseArray<List<String>> getAllPackageNames() {
        SparseArray<List<String>> all = new SparseArray<>();
        synchronized (users) {
            for (int i = 0; i < users.size(); i++) {
                all.put(users.keyAt(i), new ArrayList<>(users.valueAt(i).keySet()));
            }
        }
        return all;
    }

    public String[] getInstalledPackageNames(int vuid) {
        synchronized (users) {
            Map<String, AltPackage> map = users.get(vuid);
            return map == null ? new String[0] : map.keySet().toArray(new String[0]);
        }
    }

    public String getSharedUserId(String pkg) {
        AltPackageParserCache cache = cacheManager.getCaches(null, null, null).get(pkg);
        return cache == null || TextUtils.isEmpty(cache.shareUserId) ? null : cache.shareUserId;
    }

    public List<AltReceiverInfoCache> getReceiverInfos(int vuid, String pkg) {
        AltPackageParserCache cache = cacheManager.getCaches(null, null, null).get(pkg);
        return cache == null ? null : cache.receivers;
    }

    public boolean isWhitelisted(String action) {
        return action != null && cacheManager.getWhitelist().contains(action);
    }

    /** A copy with the whitelisted (protected) actions renamed, or null when none is. */
    public IntentFilter filterActions(int vuid, IntentFilter filter) {
        if (filter == null) {
            return null;
        }
        boolean changed = false;
        IntentFilter copy = new IntentFilter(filter);
        Iterator<String> actions = copy.actionsIterator();
        while (actions != null && actions.hasNext()) {
            if (isWhitelisted(actions.next())) {
                actions.remove();
            }
        }
        for (int i = 0; i < filter.countActions(); i++) {
            if (isWhitelisted(filter.getAction(i))) {
                changed = true;
                copy.addAction(AppInviteContent.Builder.wrapProtectedAction(filter.getAction(i)));
            }
        }
        return changed ? copy : null;
    }

    @Override
    public IntentFilter resolveIntentFilter(int vuid, IntentFilter filter) {
        return filterActions(vuid, filter);
    }

    public int checkSystemPermission(String perm, String pkg) {
        return hostPm.checkPermission(perm, pkg);
    }

    /** Granted when the package asked for the permission and the host holds it. */
    @Override
    public int checkPermission(int vuid, String perm, String pkg) {
        if (!cacheManager.hasRequestedPermission(vuid, perm, pkg)) {
            return PackageManager.PERMISSION_DENIED;
        }
        return hostPm.checkPermission(perm, context.getPackageName());
    }

    /**
     * A process runs under the host's uid, so its own packages (the package and the user's packages
     * sharing its user id, which join its process) show that uid; the others show 99999. Data dirs
     * move into the sandbox and no uid is forged.
     */
    public AltCapabilities getCapabilities(int vuid, String pkg, String processName) {
        Set<String> own = new HashSet<>();
        own.add(pkg);
        String shared = getSharedUserId(pkg);
        if (shared != null) {
            for (String name : getInstalledPackageNames(vuid)) {
                if (shared.equals(getSharedUserId(name))) {
                    own.add(name);
                }
            }
        }
        return new AltCapabilities(false, false, own);
    }

    public ResolveInfo resolveActivity(int vuid, Intent intent) {
        List<ResolveInfo> list = queryIntentActivities(vuid, null, intent, null, 0);
        return list.isEmpty() ? null : list.get(0);
    }

    public ResolveInfo resolveService(int vuid, Intent intent) {
        List<ResolveInfo> list = queryIntentServices(vuid, null, intent, null, 0);
        return list.isEmpty() ? null : list.get(0);
    }

    // ---- AltPackageManager: queries over the user's packages ----

    private List<ResolveInfo> hostOnly(int vuid, List<ResolveInfo> found) {
        Set<String> allowed = names(vuid, false);
        List<ResolveInfo> list = new ArrayList<>();
        for (ResolveInfo info : found) {
            String pkg = info.activityInfo != null ? info.activityInfo.packageName
                    : info.serviceInfo != null ? info.serviceInfo.packageName
                    : info.providerInfo != null ? info.providerInfo.packageName : null;
            if (allowed.contains(pkg)) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(int vuid, ClientCallback caller, Intent intent, String type, int flags) {
        List<ResolveInfo> list = new ArrayList<>(vpm.queryActivities(intent, flags, names(vuid, true)));
        list.addAll(hostOnly(vuid, hostPm.queryIntentActivities(intent, flags)));
        return list;
    }

    @Override
    public List<ResolveInfo> queryIntentServices(int vuid, ClientCallback caller, Intent intent, String type, int flags) {
        List<ResolveInfo> list = new ArrayList<>(vpm.queryServices(intent, flags, names(vuid, true)));
        list.addAll(hostOnly(vuid, hostPm.queryIntentServices(intent, flags)));
        return list;
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceivers(int vuid, ClientCallback caller, Intent intent, String type, int flags) {
        List<ResolveInfo> list = new ArrayList<>(vpm.queryReceivers(intent, flags, names(vuid, true)));
        list.addAll(hostOnly(vuid, hostPm.queryBroadcastReceivers(intent, flags)));
        return list;
    }

    @Override
    public List<ResolveInfo> queryIntentContentProviders(int vuid, ClientCallback caller, Intent intent, String type, int flags) {
        List<ResolveInfo> list = new ArrayList<>(vpm.queryProviders(intent, flags, names(vuid, true)));
        list.addAll(hostOnly(vuid, hostPm.queryIntentContentProviders(intent, flags)));
        return list;
    }

    @Override
    public ActivityInfo getActivityInfo(int vuid, ClientCallback caller, ComponentName name, int flags) {
        AltPackage pkg = find(vuid, name.getPackageName());
        if (pkg == null) {
            return null;
        }
        try {
            return pkg.isPlugin ? vpm.getActivityInfo(name, flags) : hostPm.getActivityInfo(name, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public ActivityInfo getReceiverInfo(int vuid, ClientCallback caller, ComponentName name, int flags) {
        AltPackage pkg = find(vuid, name.getPackageName());
        if (pkg == null) {
            return null;
        }
        try {
            return pkg.isPlugin ? vpm.getReceiverInfo(name, flags) : hostPm.getReceiverInfo(name, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public ServiceInfo getServiceInfo(int vuid, ClientCallback caller, ComponentName name, int flags) {
        AltPackage pkg = find(vuid, name.getPackageName());
        if (pkg == null) {
            return null;
        }
        try {
            return pkg.isPlugin ? vpm.getServiceInfo(name, flags) : hostPm.getServiceInfo(name, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public ProviderInfo getProviderInfo(int vuid, ClientCallback caller, ComponentName name, int flags) {
        AltPackage pkg = find(vuid, name.getPackageName());
        if (pkg == null) {
            return null;
        }
        try {
            return pkg.isPlugin ? vpm.getProviderInfo(name, flags) : hostPm.getProviderInfo(name, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public PackageInfo getPackageInfo(int vuid, ClientCallback caller, String packageName, int flags) {
        AltPackage pkg = find(vuid, packageName);
        if (pkg == null) {
            return null;
        }
        try {
            if (pkg.isPlugin) {
                PackageInfo info = vpm.getPackageInfo(packageName, flags);
                if (info != null) {
                    withApk(info.applicationInfo);
                }
                return info;
            }
            return hostPm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A plugin's info as parsed names no apk (the platform fills it at install): it is the sandbox's copy. */
    private static ApplicationInfo withApk(ApplicationInfo info) {
        if (info != null && info.sourceDir == null) {
            info.sourceDir = SandboxPackageManager.getBaseApk(info.packageName);
            info.publicSourceDir = info.sourceDir;
        }
        return info;
    }

    @Override
    public ApplicationInfo getApplicationInfo(int vuid, ClientCallback caller, String packageName, int flags) {
        AltPackage pkg = find(vuid, packageName);
        if (pkg == null) {
            return null;
        }
        try {
            return pkg.isPlugin ? withApk(vpm.getApplicationInfo(packageName, flags)) : hostPm.getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public ApplicationInfo getSandboxApplicationInfo(String packageName) {
        return getApplicationInfo(-1, null, packageName, 0);
    }

    @Override
    public List<PackageInfo> getPackageInfos(int vuid, ClientCallback caller, String[] packageNames, int flags) {
        List<PackageInfo> list = new ArrayList<>();
        for (String name : packageNames) {
            PackageInfo info = getPackageInfo(vuid, caller, name, flags);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int vuid, ClientCallback caller, int flags) {
        List<PackageInfo> list = new ArrayList<>(vpm.getPackageInfos(flags, names(vuid, true)));
        for (PackageInfo info : list) {
            if (info != null) {
                withApk(info.applicationInfo);
            }
        }
        list.addAll(getPackageInfos(vuid, caller, names(vuid, false).toArray(new String[0]), flags));
        return list;
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications(int vuid, ClientCallback caller, int flags) {
        List<ApplicationInfo> list = new ArrayList<>();
        for (ApplicationInfo info : vpm.getApplicationInfos(flags, names(vuid, true))) {
            list.add(withApk(info));
        }
        for (String name : names(vuid, false)) {
            ApplicationInfo info = getApplicationInfo(vuid, caller, name, flags);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public ProviderInfo resolveContentProvider(int vuid, ClientCallback caller, String authority, int flags) {
        ProviderInfo info = vpm.resolveProvider(authority, flags, names(vuid, true));
        if (info == null) {
            info = hostPm.resolveContentProvider(authority, flags);
            if (info != null && !names(vuid, false).contains(info.packageName)) {
                info = null;
            }
        }
        return info;
    }

    @Override
    public List<ProviderInfo> queryContentProviders(int vuid, ClientCallback caller, String processName, int flags) {
        List<ProviderInfo> list = new ArrayList<>(vpm.queryProviders(processName, flags, names(vuid, true)));
        for (String name : names(vuid, false)) {
            PackageInfo info = getPackageInfo(vuid, caller, name, flags | PackageManager.GET_PROVIDERS);
            if (info != null && info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    if (processName == null || processName.equals(provider.processName)) {
                        list.add(provider);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public PermissionInfo getPermissionInfo(int vuid, ClientCallback caller, String name) {
        PermissionInfo info = vpm.getPermissionInfo(names(vuid, true), name);
        if (info == null) {
            try {
                info = hostPm.getPermissionInfo(name, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return info;
    }

    @Override
    public PermissionGroupInfo getPermissionGroupInfo(int vuid, ClientCallback caller, String name) {
        PermissionGroupInfo info = vpm.getPermissionGroupInfo(names(vuid, true), name);
        if (info == null) {
            try {
                info = hostPm.getPermissionGroupInfo(name, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return info;
    }

    @Override
    public List<PermissionGroupInfo> getAllPermissionGroups(int vuid, ClientCallback caller) {
        List<PermissionGroupInfo> list = new ArrayList<>(vpm.getPermissionGroups(names(vuid, true)));
        list.addAll(hostPm.getAllPermissionGroups(0));
        return list;
    }

    @Override
    public List<PermissionInfo> queryPermissionsByGroup(int vuid, ClientCallback caller, String group) {
        List<PermissionInfo> list = new ArrayList<>(vpm.getPermissionsInGroup(names(vuid, true), group));
        try {
            list.addAll(hostPm.queryPermissionsByGroup(group, 0));
        } catch (PackageManager.NameNotFoundException e) {
            // the host has no such group
        }
        return list;
    }

    /** The user's package list when the client's version is older; returns the current version. */
    @Override
    public int getPackageList(int vuid, int clientVersion, AltParceledListSlice out) {
        synchronized (users) {
            if (clientVersion != version) {
                Map<String, AltPackage> map = users.get(vuid);
                out.setList(map == null ? new ArrayList<AltPackage>() : new ArrayList<>(map.values()));
            }
            return version;
        }
    }

    @Override
    public void setComponentEnabledSetting(int vuid, ComponentName name, int state, int flags) {
        synchronized (users) {
            AltPackage pkg = find(vuid, name.getPackageName());
            if (pkg == null) {
                return;
            }
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                pkg.componentStatus.remove(name.getClassName());
            } else {
                pkg.componentStatus.put(name.getClassName(), state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
            }
        }
        save();
    }

    @Override
    public void getPackageSizeInfo(int vuid, String packageName, IPackageStatsObserver observer) throws RemoteException {
        PackageStats stats = new PackageStats(packageName);
        ApplicationInfo info = getApplicationInfo(vuid, null, packageName, 0);
        if (info != null && info.sourceDir != null) {
            stats.codeSize = new File(info.sourceDir).length();
        }
        stats.dataSize = size(new File(SandboxPackageManager.getUserPackageDirPath(vuid, packageName, false)));
        if (observer != null) {
            observer.onGetStatsCompleted(stats, info != null);
        }
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    /** VirtualPackageManager's update check for a plugin of the user, -1 otherwise. */
    @Override
    public int getPackageStatus(int vuid, String packageName) {
        return isPluginPackage(vuid, packageName) ? vpm.checkUpdate(packageName, false) : -1;
    }

    @Override
    public boolean isSameSignature(String pkgName1, String pkgName2) {
        PackageInfo a = getPackageInfo(-1, null, pkgName1, PackageManager.GET_SIGNATURES);
        PackageInfo b = getPackageInfo(-1, null, pkgName2, PackageManager.GET_SIGNATURES);
        if (a == null || b == null || a.signatures == null || b.signatures == null) {
            return false;
        }
        return new HashSet<Signature>(Arrays.asList(a.signatures)).equals(new HashSet<Signature>(Arrays.asList(b.signatures)));
    }

    /** Each installed plugin's base apk with the dex file made for it next to it. */
    @Override
    public AltDexOverride[] getDexOverrides() {
        List<AltDexOverride> list = new ArrayList<>();
        for (Iterator<String> it = names(-1, true).iterator(); it.hasNext(); ) {
            File apk = new File(SandboxPackageManager.getBaseApk(it.next()));
            list.add(new AltDexOverride(apk.getPath(), VirtualPackageManager.toDexPath(apk, apk.getParentFile()), null));
        }
        return list.toArray(new AltDexOverride[0]);
    }
}
