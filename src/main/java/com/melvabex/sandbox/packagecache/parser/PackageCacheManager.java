/*
 * Keeps the in-memory package cache: primaryCache for host-installed apps, secondaryCache for apps
 * in the virtual system, and mergedCache for their union. The first getCaches call loads the disk
 * snapshot through PackageCacheStore and reconciles each half against the current application
 * lists with refreshCaches, reparsing only new or changed apks. It then stores the result and
 * starts a CacheWriteThread if anything changed. refreshPackage and refreshPackageCache later
 * replace or drop one entry and rebuild mergedCache, and hasRequestedPermission answers from the
 * merged view. The refresh methods use snapshot directly, so getCaches must have run before them;
 * snapshot access synchronizes on the manager.
 */
package com.melvabex.sandbox.packagecache.parser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixtatec.assistant.HostPackageManager;
import com.ixtatec.assistant.PackageLists;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.hook.PackageParserBase;
import com.melvabex.sandbox.hook.VirtualPackageManager;
import com.melvabex.sandbox.packagecache.parser.PackageCacheStore.CacheSnapshot;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * PackageCache的管理入口，持有PackageCache的所有缓存信息
 */
public final class PackageCacheManager {
    private Context context;
    /**
     * 虚拟系统中的包
     */
    private VirtualPackageManager packageSource;
    /**
     * 宿主的包查询
     */
    private HostPackageManager packageQuery;
    /**
     * 所有应用的缓存快照，primaryCache是系统中已安装应用的解析缓存，K是包名，V是{@code AltPackageParserCache}，
     * secondaryCache是虚拟系统中应用的解析缓存
     */
    private CacheSnapshot snapshot;
    /**
     * 白名单
     */
    private Set<String> whitelist;
    /**
     * 按用户ID缓存：共享用户ID对应的其下所有应用申请的权限集合
     */
    private SparseArray<ArrayMap<String, WeakReference<Set<String>>>> userPermissionCache;

    /**
     * The whitelist is seeded from PackageLists.packageActions; getWhitelist hands out this same
     * set.
     */
    public PackageCacheManager(HostPackageManager defPackageManagerService, Context context, VirtualPackageManager virtualPackageManagerService) {
        new PackageCacheStore();
        this.packageQuery = defPackageManagerService;
        this.whitelist = new HashSet<>();
        this.userPermissionCache = new SparseArray<>();
        this.context = context;
        this.packageSource = virtualPackageManagerService;
        this.whitelist.addAll(PackageLists.packageActions);
    }

    /**
     * 获得包的缓存内容
     */
    private AltPackageParserCache loadPackageCache(String packageName, ApplicationInfo applicationInfo, PackageParserBase packageParserBase) {
        // A parser already at hand, from the virtual system, is used directly, with its package
        // file's lastModified as installTime. Otherwise the host ApplicationInfo (fetched if not
        // given) leads to the apk, which is parsed here. A null result covers an unknown package,
        // a missing source path, a directory or missing file, and a parse failure.
        if (packageParserBase != null) {
            return AltPackageParserCache.createCache(packageParserBase, packageName, packageParserBase.getPackageFile().lastModified());
        }
        if (applicationInfo == null) {
            try {
                applicationInfo = packageQuery.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        if (TextUtils.isEmpty(applicationInfo.publicSourceDir)) {
            return null;
        }
        File sourceFile = new File(applicationInfo.publicSourceDir);
        if (sourceFile.isDirectory() || !sourceFile.exists()) {
            return null;
        }
        // An apk the parser rejects gives no cache entry, like a missing one.
        try {
            packageParserBase = PackageParserBase.createParser(context, applicationInfo.publicSourceDir, 0);
        } catch (Exception e) {
            return null;
        }
        return AltPackageParserCache.createCache(packageParserBase, packageName, sourceFile.lastModified());

    }

    /**
     * 通过解析安装包获取指定flag的信息。
     *
     * @param generateType 1：返回PackageInfo，2：返回ApplicationInfo
     */
    public static Object queryPackageInfo(PackageManager pms, String packageName, int flag, int generateType) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = pms.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        if (TextUtils.isEmpty(applicationInfo.publicSourceDir)) {
            return null;
        }
        File sourceFile = new File(applicationInfo.publicSourceDir);
        if (sourceFile.isDirectory() || !sourceFile.exists()) {
            return null;
        }
        PackageParserBase altPackageParser = PackageParserBase.createParser(null, applicationInfo.publicSourceDir, 0);
        if (generateType == 1) {
            return AltPackageParserCache.generatePackageInfo(altPackageParser, flag);
        } else if (generateType == 2) {
            return AltPackageParserCache.generateApplicationInfo(applicationInfo, altPackageParser, flag);
        }
        return null;
    }

    /**
     * 刷新包缓存的方法：用最新的应用列表刷新缓存。
     * 文件已不存在的包会从旧缓存中删除
     *
     * @param apkPackages     最新的包的ApplicationInfo，方便取出包名和最后修改时间
     * @param cacheMap        当前缓存
     * @param newCache        刷新后的最终缓存
     * @param outNewPkgs      新增或更新的包的包名会收集进来，若为null，则不会收集
     * @param appInfosHashMap 若不为null，收集有效包的ApplicationInfo
     * @return 是否有修改，true：有修改，false：没有需要修改的内容
     */
    private boolean refreshCaches(List<ApplicationInfo> apkPackages,
                                  HashMap<String, AltPackageParserCache> cacheMap, HashMap<String, AltPackageParserCache> newCache,
                                  Set<String> outNewPkgs, Map<String, ApplicationInfo> appInfosHashMap) {
        // Entries for apks that are gone are removed from cacheMap. Unchanged entries are reused,
        // and new or changed ones are reparsed into newCache. Example: the old cache holds a, b
        // and c, and the list has a unchanged, b with a newer mtime, and new d. Then newCache is
        // {a, b', d} and outNewPkgs gets b and d; c is simply not copied. Both sizes are 3, but b
        // and d have already set newUpdate.
        boolean newUpdate = false;
        for (ApplicationInfo applicationInfo : apkPackages) {
            if (TextUtils.isEmpty(applicationInfo.publicSourceDir)) {
                //没有publicSourceDir，从缓存中删除
                if (cacheMap.remove(applicationInfo.packageName) != null) {
                    newUpdate = true;
                }
                continue;
            }
            File sourceFile = new File(applicationInfo.publicSourceDir);
            if (sourceFile.isDirectory() || !sourceFile.exists()) {
                //已经被删除，
                if (cacheMap.remove(applicationInfo.packageName) != null) {
                    newUpdate = true;
                }
                continue;
            }

            //以下为更新逻辑，判断如果缓存没有或者修改日期不一致，监听到更新了
            boolean updated = false;
            AltPackageParserCache altCache = cacheMap.get(applicationInfo.packageName);
            // A new package or any change in the file's mtime, newer or older, triggers a reparse.
            if (altCache == null || sourceFile.lastModified() != altCache.installTime) {
                updated = true;
            }
            //if已被修改
            if (updated) {
                PackageParserBase packageParserBase = null;
                // When packageSource has no parser for this name, loadPackageCache parses the apk
                // itself.
                packageParserBase = packageSource.getPackage(applicationInfo.packageName);
                altCache = loadPackageCache(applicationInfo.packageName, applicationInfo, packageParserBase);
                //如果altCache为null,说明缓存加载不到，直接跳过
                if (altCache == null) {
                    // A package that cannot be loaded is left out of newCache, and its
                    // ApplicationInfo is not collected either.
                    continue;
                }
                newUpdate = true;
                if (outNewPkgs != null) {
                    //外部需要知道那些包被刷新了
                    outNewPkgs.add(applicationInfo.packageName);
                }
            }
            if (appInfosHashMap != null) {
                appInfosHashMap.put(applicationInfo.packageName, applicationInfo);
            }
            newCache.put(applicationInfo.packageName, altCache);

        }
        //新旧缓存的大小不一致，代表出现更新
        if (newCache.size() != cacheMap.size()) {
            newUpdate = true;
        }

        return newUpdate;
    }

    public final Map<String, AltPackageParserCache> getCaches(Map<String, ApplicationInfo> outApplicationInfo,
                                                              Set<String> outObbCache, Set<String> outSecondCache) {
        // Only the first call reconciles, so the out parameters are filled only then and later
        // calls leave them untouched. Both refreshCaches calls add to the same outApplicationInfo
        // map, which holds both host and virtual apps.
        synchronized (this) {
            if (snapshot == null) {
                CacheSnapshot lastSnapshot = PackageCacheStore.loadCache();
                List<ApplicationInfo> hostInfos = packageQuery.getHostApplications();
                List<ApplicationInfo> appInfos = HostPackageManager.getUserApplications(ClientProcess.getVuid(), 0);
                HashMap<String, AltPackageParserCache> newMainCache = new HashMap<>();
                HashMap<String, AltPackageParserCache> newSecondCache = new HashMap<>();
                boolean needUpdate = refreshCaches(hostInfos,
                        lastSnapshot.primaryCache, newMainCache, outObbCache, outApplicationInfo);
                needUpdate |= refreshCaches(appInfos,
                        lastSnapshot.secondaryCache, newSecondCache, outSecondCache, outApplicationInfo);

                final CacheSnapshot newSnapshot = new CacheSnapshot();
                newSnapshot.primaryCache = newMainCache;
                newSnapshot.secondaryCache = newSecondCache;
                // Secondary entries are added last, so a virtual package overrides a host package
                // with the same name.
                newSnapshot.mergedCache.putAll(newMainCache);
                newSnapshot.mergedCache.putAll(newSecondCache);
                if (needUpdate) {
                    //更新则开线程缓存到硬盘
                    new CacheWriteThread(newSnapshot).start();
                }
                snapshot = newSnapshot;
            }

            // Callers get a copy, so changing the returned map does not affect the cache.
            return new HashMap<>(snapshot.mergedCache);

        }
    }

    /**
     * @return 白名单集合
     */
    public final Set<String> getWhitelist() {
        // Returns the live set, not a copy, so changes by a caller affect later readers.
        return this.whitelist;
    }


    /**
     * 在缓存里刷新虚拟系统中包的缓存
     */
    public final void refreshPackage(String pkgName) {
        // Parsing happens before the lock is taken; only the map updates are synchronized. When
        // the virtual system no longer has the package, its entry is removed. The change is kept
        // in memory only and is not written to disk here.
        AltPackageParserCache parsedData = null;
        PackageParserBase packageParserBase = packageSource.getPackage(pkgName);
        if (packageParserBase != null) {
            parsedData = loadPackageCache(pkgName, null, packageParserBase);
        }
        synchronized (this) {
            if (parsedData != null) {
                this.snapshot.secondaryCache.put(pkgName, parsedData);
            } else {
                this.snapshot.secondaryCache.remove(pkgName);
            }
            // The rebuild order keeps the same rule as getCaches: secondary overrides primary.
            this.snapshot.mergedCache.clear();
            this.snapshot.mergedCache.putAll(this.snapshot.primaryCache);
            this.snapshot.mergedCache.putAll(this.snapshot.secondaryCache);
        }

        return;
    }

    /**
     * Checks the package's own permissions first. If the permission is absent and the package has
     * a shared user id, it checks the union over every cached package with that id. Example: x and
     * y share id S, and only x requests CAMERA; asking for y returns true through the union. A
     * package not in the cache returns false.
     */
    public final boolean hasRequestedPermission(int userId, String perm, String pkgName) {
        synchronized (this) {
            // Java monitors are reentrant, so calling the synchronized getCaches here does not
            // deadlock. It also triggers the first load if none has happened.
            Map<String, AltPackageParserCache> mergedCache = this.getCaches((Map) null, (Set) null, (Set) null);
            AltPackageParserCache pkgLocalCache = mergedCache.get(pkgName);
            if (pkgLocalCache != null) {
                if (pkgLocalCache.requestedPermissions.contains(perm)) {
                    return true;
                }
                if (!TextUtils.isEmpty(pkgLocalCache.shareUserId)) {
                    ArrayMap permissionMap;
                    // The per-user map is created under its own lock. userId only selects the memo
                    // table; the union is built from the same merged cache for every user.
                    synchronized (this.userPermissionCache) {
                        permissionMap = this.userPermissionCache.get(userId);
                        if (permissionMap == null) {
                            permissionMap = new ArrayMap();
                            this.userPermissionCache.put(userId, permissionMap);
                        }
                    }
                    WeakReference<Set<String>> requestPermReferer = (WeakReference) permissionMap.get(pkgLocalCache.shareUserId);
                    Set<String> requestedPermissions = null;
                    if (requestPermReferer != null) {
                        requestedPermissions = (Set) requestPermReferer.get();
                    }
                    if (requestedPermissions == null) {
                        requestedPermissions = new HashSet<>();
                        Iterator iterator = mergedCache.values().iterator();

                        while (iterator.hasNext()) {
                            AltPackageParserCache altPackageParserCache = (AltPackageParserCache) iterator.next();
                            if (TextUtils.equals(altPackageParserCache.shareUserId, pkgLocalCache.shareUserId)) {
                                ((Set) requestedPermissions).addAll(altPackageParserCache.requestedPermissions);
                            }
                        }
                        // The union is memoized behind a WeakReference, so after garbage
                        // collection it is rebuilt on the next query.
                        permissionMap.put(pkgLocalCache.shareUserId, new WeakReference(requestedPermissions));
                    }
                    return requestedPermissions.contains(perm);
                }
            }
            return false;
        }
    }

    /**
     * 在缓存里刷新系统中已安装包的缓存
     */
    public final void refreshPackageCache(String packageName) {
        // Any failure to get the ApplicationInfo is treated as an uninstall and removes the
        // primary entry.
        AltPackageParserCache parsedData = null;
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = this.context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            // 取不到时按已卸载处理
        }
        if (applicationInfo != null) {
            parsedData = loadPackageCache(packageName, applicationInfo, null);
        }
        synchronized (this) {
            if (parsedData != null) {
                this.snapshot.primaryCache.put(packageName, parsedData);
            } else {
                this.snapshot.primaryCache.remove(packageName);
            }
            this.snapshot.mergedCache.clear();
            this.snapshot.mergedCache.putAll(this.snapshot.primaryCache);
            this.snapshot.mergedCache.putAll(this.snapshot.secondaryCache);
        }
    }

}
