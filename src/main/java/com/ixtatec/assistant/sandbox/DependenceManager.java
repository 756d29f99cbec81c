/*
 * Builds, once per process, a map from each detected platform package to the package names of
 * related platforms, where two platforms are related when one's installed package carries the
 * other checker's marker activity or meta-data. The constructor runs scanPackages synchronously:
 * each static PlatformChecker is probed through the package manager, checkers whose packages are
 * absent are dropped, and the found names are compared with the list saved in the "dependence_app"
 * preferences. If that list has not grown and every name has a saved set, dependencyMap is
 * reloaded from preferences. Otherwise the checkers are cross-matched, the links are closed
 * transitively, and saveTask writes the result back on a background thread.
 */
package com.ixtatec.assistant.sandbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixtatec.assistant.DebugLog;
import com.ixtatec.assistant.HostPackageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DependenceManager {
    SharedPreferences prefs;
    Handler handler;
    private HostPackageManager packageQuery;

    /**
     * Set only at the end of a successful scan, after which scanPackages returns at once; it stays
     * false if the constructor catches PackageManagerDied.
     */
    private volatile boolean initialized = false;

    private static DependenceManager instance;

    /**
     * The first call performs the whole package scan on the calling thread before returning.
     */
    public static synchronized DependenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DependenceManager(context);
        }
        return instance;
    }


    private DependenceManager(Context context) {
        prefs = context.getSharedPreferences("dependence_app", Context.MODE_PRIVATE);
        handler = new Handler(context.getMainLooper());
        packageQuery = new HostPackageManager(context);
        packageQuery.getInstalledPackages(0);
        // A dying package manager aborts the scan: it is reported, initialized stays false and
        // dependencyMap is left empty.
        try {
            scanPackages();
        } catch (PackageManagerDied packageManagerDied) {
            DebugLog.onPackageManagerDied();
        }
    }

    private static Set<String> detectedPackages = new HashSet<String>();

    /**
     * removeCallbacks drops any other queued copy of this task; the writes then run on a new
     * thread, storing each dependencyMap entry as a string set under its package name, the key the
     * cached path in scanPackages looks up.
     */
    private Runnable saveTask = new Runnable() {
        @Override public void run() {
            handler.removeCallbacks(this);
            new Thread(new Runnable() {
                @Override public void run() {
                    synchronized (DependenceManager.class) {
                        SharedPreferences.Editor editor = prefs.edit();
                        for (Map.Entry<String, HashSet<String>> entry : dependencyMap
                                .entrySet()) {
                            editor.putStringSet(entry.getKey(), entry.getValue());
                        }
                        editor.commit();
                    }
                }
            }).start();
        }
    };

    private synchronized void scanPackages() throws PackageManagerDied {
        if (initialized) {
            return;
        }
        // Phase one probes every name of every checker with that checker's query type and caches
        // each non-null result under that type.
        List<PlatformChecker> toRemove = new ArrayList<PlatformChecker>();
        Set<String> validPackages = new HashSet<String>();
        for (PlatformChecker checker : checkers) {
            Set<String> currSet = new HashSet<String>();
            for (String packageName : checker.packageNames) {
                Object packageInfo = null;
                try {
                    packageInfo = PlatformChecker.queryPackage(packageQuery, packageName, checker.type);
                    validPackages.add(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    // A missing name either drops the whole checker or, when allowsMissing is
                    // false, is only pruned; for FacebookChecker a missing com.facebook.katana
                    // drops it, while a missing com.facebook.orca goes into currSet.
                    if (checker.allowsMissing(packageName)) {
                        toRemove.add(checker);
                        break;
                    }
                    currSet.add(packageName);
                } catch (RuntimeException e) {
                    // A runtime failure still counts the name as present; the scan is abandoned
                    // only when the fallback query also yields null.
                    validPackages.add(packageName);
                    packageInfo = PlatformChecker.queryPackageFallback(packageQuery, packageName, checker.type);
                    if (packageInfo == null)
                        throw new PackageManagerDied("packageManagerdie  type=" + checker.type + "  " + packageName, e);
                }
                if (packageInfo != null) {
                    SparseArray<Object> array = new SparseArray<Object>();
                    array.put(checker.type, packageInfo);
                    checker.packageInfoCache.put(packageName, array);

                }
            }
            // Pruned names leave a checker that is still kept, and a checker left with no names is
            // dropped too, e.g. GmsChecker only when every listed package is missing.
            if (!toRemove.contains(checker) && currSet.size() > 0) {
                checker.packageNames.removeAll(currSet);
                if (checker.packageNames.size() == 0) {
                    toRemove.add(checker);
                }
            }
        }
        // Removal is from the static list, so dropped checkers stay gone for the rest of the
        // process.
        checkers.removeAll(toRemove);

        detectedPackages.addAll(validPackages);
        boolean packageSetChange = false;
        Set<String> existingPkgs = new HashSet<String>();
        // PLATFORM_PKS holds the names from the last rebuild joined with ';', e.g. "a;b;"; empty
        // pieces are skipped.
        String listStr = prefs.getString("PLATFORM_PKS", "");
        if (!TextUtils.isEmpty(listStr)) {
            for (String s : listStr.split(";")) {
                if (!TextUtils.isEmpty(s))
                    existingPkgs.add(s);
            }
        }
        // Only growth or a new name counts as a change: with stored a;b;c and found {a,b}, every
        // found name is already stored, so the set counts as unchanged.
        if (validPackages.size() > existingPkgs.size()) {
            packageSetChange = true;
        } else {
            for (String pk : validPackages) {
                if (!existingPkgs.contains(pk)) {
                    packageSetChange = true;
                    break;
                }
            }
        }
        // If pkg set are not changed, normally, we don't need to rebuild the
        // dependency map.
        if (!packageSetChange) {
            boolean allFound = true;
            for (String name : validPackages) {
                HashSet<String> dependentPks = new HashSet<String>();
                // One name without a saved key forces a full rebuild.
                if (prefs.contains(name)) {
                    Set<String> cachedPks = prefs.getStringSet(name, new HashSet<String>());
                    dependentPks.addAll(cachedPks);
                    dependencyMap.put(name, dependentPks);
                } else {
                    allFound = false;
                    break;
                }
            }
            if (allFound) {
                for (PlatformChecker checker : checkers) {
                    checker.dependentCheckers = null;
                    checker.packageInfoCache = null;
                }
                initialized = true;
                return;
            }
        }

        // A rebuild wipes every saved key, old per-package sets included, before storing the new
        // name list; the new sets are written later by saveTask.
        prefs.edit().clear().commit();
        StringBuilder pkListStr = new StringBuilder();
        for (String pk : validPackages) {
            pkListStr.append(pk).append(";");
        }
        dependencyMap.clear();
        prefs.edit().putString("PLATFORM_PKS", pkListStr.toString()).commit();

        // Phase three links checkers pairwise: cSrc gains cDest when any cached package of cSrc,
        // read with cDest's query type, satisfies cDest.matches. The result is cached in that
        // package's SparseArray; a missing package is cached as null, which all five matches()
        // implementations reject.
        for (PlatformChecker cSrc : checkers) {
            for (PlatformChecker cDest : checkers) {
                if (cSrc == cDest) {
                    continue;
                }
                for (String pkg : cSrc.packageInfoCache.keySet()) {
                    SparseArray<Object> array = cSrc.packageInfoCache.get(pkg);
                    if (array != null) {
                        Object tar = null;
                        if (array.indexOfKey(cDest.type) >= 0) {
                            tar = array.get(cDest.type);
                        } else {
                            tar = null;
                            try {
                                tar = PlatformChecker.queryPackage(packageQuery, pkg, cDest.type);
                            } catch (PackageManager.NameNotFoundException e) {
                            } catch (RuntimeException e) {
                                tar = PlatformChecker.queryPackageFallback(packageQuery, pkg, cDest.type);
                                if (tar == null)
                                    throw new PackageManagerDied("packageManagerdie  type=" + cSrc.type + "  " + pkg, e);
                            }
                            array.put(cDest.type, tar);
                        }
                        if (cDest.matches(tar)) {
                            cSrc.dependentCheckers.add(cDest);
                            break;
                        }
                    }
                }
            }
        }

        // Phase four makes the links transitive.
        for (PlatformChecker checker : checkers) {
            if (checker.dependentCheckers.size() != 0) {
                resolveDependencies(checker, checker.dependentCheckers);
            }
        }

        // Phase five turns checker links into package names: the union of the linked checkers'
        // names, minus the checker's own.
        for (PlatformChecker checker : checkers) {
            for (PlatformChecker dChecker : checker.dependentCheckers) {
                checker.dependencyPackages.addAll(dChecker.packageNames);
            }

            checker.dependencyPackages.removeAll(checker.packageNames);
            checker.dependentCheckers = null;
            checker.packageInfoCache = null;
            // Each own package maps to its sibling names plus the dependency names, e.g.
            // FacebookChecker with both apps and a link to TwitterChecker gives
            // com.facebook.katana -> {com.facebook.orca, com.twitter.android}; with a single name
            // the dependencyPackages set itself becomes the map value.
            for (String originalPackage : checker.packageNames) {
                if (checker.packageNames.size() > 1) {
                    HashSet<String> tmpPkgSet = new HashSet<String>();
                    for (String packageString : checker.packageNames) {
                        if (!TextUtils.equals(originalPackage, packageString)) {
                            tmpPkgSet.add(packageString);
                        }
                    }
                    tmpPkgSet.addAll(checker.dependencyPackages);
                    dependencyMap.put(originalPackage, tmpPkgSet);
                } else {
                    dependencyMap.put(originalPackage, checker.dependencyPackages);
                }
            }
        }
        // initialized is set before the asynchronous preferences write finishes.
        handler.post(saveTask);
        initialized = true;
    }

    private static List<PlatformChecker> checkers = new ArrayList<PlatformChecker>();

    static {
        checkers.add(new PlatformChecker.FacebookChecker());
        checkers.add(new PlatformChecker.TwitterChecker());
        checkers.add(new PlatformChecker.EvernoteChecker());
        checkers.add(new PlatformChecker.WeChatChecker());
        checkers.add(new PlatformChecker.GmsChecker());
    }


    ArrayMap<String, HashSet<String>> dependencyMap = new ArrayMap<String, HashSet<String>>();

    /**
     * Breadth-first closure: each round adds to origin.dependentCheckers every checker, other than
     * origin and not yet linked, that some checker from the previous round links to, and the next
     * round starts from only those new ones. With A->B and B->C, round one adds C to A, round two
     * adds nothing and the loop ends.
     */
    private static void resolveDependencies(PlatformChecker origin, Set<PlatformChecker> resovled) {
        while (true) {
            List<PlatformChecker> unresovled = new LinkedList<PlatformChecker>(checkers);
            unresovled.removeAll(origin.dependentCheckers);
            unresovled.remove(origin);

            Set<PlatformChecker> resolvedMore = new HashSet<PlatformChecker>();
            for (PlatformChecker p1 : unresovled) {
                for (PlatformChecker p2 : resovled) {
                    if (p2.dependentCheckers.contains(p1)) {
                        resolvedMore.add(p1);
                        origin.dependentCheckers.add(p1);
                        break;
                    }
                }
            }
            if (resolvedMore.size() > 0) {
                resovled = resolvedMore;
            } else
                break;
        }
    }
}
