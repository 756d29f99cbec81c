/*
 * Per-platform probes used by DependenceManager: each checker lists its platform's packages, a
 * query type, and a matches() test that looks for its platform's marker in another package's data.
 * queryPackage and queryPackageFallback fetch that data with flags that fill in exactly what
 * matches() reads, activities for type 1 and meta-data for type 2. The public fields are working
 * state that DependenceManager.scanPackages fills and prunes, setting some of them to null when it
 * is done.
 */
package com.ixtatec.assistant.sandbox;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixtatec.assistant.PackageLists;
import com.melvabex.sandbox.packagecache.parser.PackageCacheManager;

import java.util.HashMap;
import java.util.HashSet;

public abstract class PlatformChecker {

    // 1: query PackageInfo, 2: query ApplicationInfo
    public int type = 1;
    /**
     * Pruned by scanPackages down to the names that are installed.
     */
    public HashSet<String> packageNames = new HashSet<String>();
    /**
     * Filled by scanPackages with the names of linked checkers, minus this checker's own names.
     */
    public HashSet<String> dependencyPackages = new HashSet<String>();
    /**
     * Checkers whose marker was found in this checker's packages; set to null after scanning.
     */
    public HashSet<PlatformChecker> dependentCheckers = new HashSet<PlatformChecker>();

    /**
     * Package name to query results keyed by type; a null value records that the package was not
     * found for that type.
     */
    public HashMap<String, SparseArray<Object>> packageInfoCache = new HashMap<String, SparseArray<Object>>();

    public PlatformChecker() {}

    public PlatformChecker(String pkg) {
        packageNames.add(pkg);
    }

    public abstract boolean matches(Object object);

    /**
     * Type 1 asks for activities, which four matches() implementations scan; type 2 asks for
     * meta-data, which GmsChecker reads. Any other type yields null without a query.
     */
    public static Object queryPackage(PackageManager pm, String pkg, int type) throws
            PackageManager.NameNotFoundException {

        if (1 == type) {
            return pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
        } else if (2 == type) {
            return pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
        } else {
            return null;
        }
    }


    /**
     * True means one absent name drops the whole checker; false means the absent name is only
     * pruned.
     */
    public boolean allowsMissing(String pkg) {
        return true;
    }


    /**
     * Uses the same flags as queryPackage; a RuntimeException from PackageCacheManager, or an
     * unknown type, gives null, which scanPackages treats as a dead package manager.
     */
    public static Object queryPackageFallback(PackageManager pm, String pkg, int type){
        try {
            if (1 == type) {
                return PackageCacheManager.queryPackageInfo(pm, pkg, PackageManager.GET_ACTIVITIES, 1);
            } else if (2 == type) {
                return PackageCacheManager.queryPackageInfo(pm, pkg, PackageManager.GET_META_DATA, 2);
            }
        }catch (RuntimeException e){
            return null;
        }
        return null;
    }

    public static final class GmsChecker extends PlatformChecker {
        public GmsChecker() {
            type  = 2;
            packageNames.addAll(PackageLists.googlePlayPackages);
        }

        /**
         * Only an ApplicationInfo whose meta-data has the key com.google.android.gms.version
         * matches; a PackageInfo, null or absent meta-data gives false.
         */
        @Override public boolean matches(Object packageInfo) {
            if (packageInfo instanceof ApplicationInfo) {
                ApplicationInfo appInfo = (ApplicationInfo) packageInfo;
                if (appInfo.metaData != null && appInfo.metaData.containsKey("com.google.android." +
                        "gms.version")) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }

        /**
         * Google Play names are pruned one by one, so this checker is dropped only when all of
         * them are missing.
         */
        @Override public boolean allowsMissing(String pkg) {
            return false;
        }
    }

    public static final class TwitterChecker extends PlatformChecker {
        public TwitterChecker() {super("com.twitter.android");}

        /**
         * Needs an exact activity class name; a PackageInfo read without activities gives false.
         */
        @Override public boolean matches(Object packageInfo) {
            if (packageInfo instanceof PackageInfo && ((PackageInfo) packageInfo).activities !=
                    null) {
                for (ActivityInfo info : ((PackageInfo) packageInfo).activities) {
                    if (TextUtils.equals(info.name, "com.twitter.sdk.android.core.identity" +
                            ".OAuthActivity")) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }
    }

    public static final class FacebookChecker extends PlatformChecker {

        public FacebookChecker() {
            packageNames.add("com.facebook.katana");
            packageNames.add("com.facebook.orca");
        }

        @Override public boolean matches(Object packageInfo) {
            if (packageInfo instanceof PackageInfo) {
                if (((PackageInfo) packageInfo).activities != null) {
                    for (ActivityInfo info : ((PackageInfo) packageInfo).activities) {
                        if (TextUtils.equals(info.name, "com.facebook.FacebookActivity")) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Only com.facebook.orca may be missing without dropping the checker; a missing
         * com.facebook.katana drops it.
         */
        @Override public boolean allowsMissing(String pkg) {
            return !TextUtils.equals(pkg, "com.facebook.orca");
        }
    }

    public static final class WeChatChecker extends PlatformChecker {
        public WeChatChecker() {super("com.tencent.mm");}

        @Override public boolean matches(Object packageInfo) {
            if (packageInfo instanceof PackageInfo) {
                PackageInfo info = (PackageInfo) packageInfo;
                if (info.activities != null) {
                    for (ActivityInfo ai : info.activities) {
                        // A suffix match, unlike the exact names the other checkers use: any
                        // activity class ending in WXEntryActivity counts, whatever its package.
                        if (ai.name.endsWith("WXEntryActivity")) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    public static final class EvernoteChecker extends PlatformChecker {
        public EvernoteChecker() {
            super("com.evernote");
        }

        @Override public boolean matches(Object packageInfo) {
            if (packageInfo instanceof PackageInfo) {
                PackageInfo info = (PackageInfo) packageInfo;
                if (info.activities != null) {
                    for (ActivityInfo ai : info.activities) {
                        if (TextUtils.equals(ai.name, "com.evernote.client.android.login.Ever" +
                                "noteLoginActivity")) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

}
