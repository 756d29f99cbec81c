/*
 * Reads packages_cache.ini, as written by CacheWriteThread, back into a CacheSnapshot, and
 * supplies the ROM key that both sides compare. loadCache returns an empty snapshot unless
 * pkgCacheFileVer is 5 and romInfo equals the current key, so after a system update or a failed
 * write every package is reparsed. CacheSnapshot groups the three maps, each keyed by package
 * name.
 */
package com.melvabex.sandbox.packagecache.parser;

import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;

import com.ixtatec.assistant.SandboxPackageManager;
import com.ixtatec.assistant.ConfigPreferences;
import com.ixtatec.assistant.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

final class PackageCacheStore {


    /**
     * Entries read before an exception stay in the returned snapshot, so a corrupt file can yield
     * a partial cache. refreshCaches then reparses whatever is missing.
     */
    protected static CacheSnapshot loadCache() {
        CacheSnapshot cacheSnapshot = new CacheSnapshot();
        String build = ConfigPreferences.getInstance().getStringValue("romInfo");
        boolean cacheBuildSame = TextUtils.equals(getRomVersionKey(), build);
        // 缓存文件格式版本为5时才读取
        boolean cacheSame = ConfigPreferences.getInstance().getIntValue("pkgCacheFileVer") == 5;
        boolean canLoad = cacheSame && cacheBuildSame;
        if (!canLoad) {
            return cacheSnapshot;
        } else {
            File cache = SandboxPackageManager.getFileInSandbox("packages_cache.ini");
            if (!cache.exists()) {
                DebugLog.debug();
                return cacheSnapshot;
            } else {
                Parcel parcel = Parcel.obtain();

                try {
                    FileInputStream fileInputStream = new FileInputStream(cache);
                    // The whole file is read in one call; a short read discards everything and
                    // returns an empty snapshot.
                    byte[] byteArray = new byte[(int) cache.length()];
                    int result = fileInputStream.read(byteArray);
                    fileInputStream.close();
                    if (result != byteArray.length) {
                        DebugLog.error();
                        return cacheSnapshot;
                    }

                    parcel.unmarshall(byteArray, 0, byteArray.length);
                    parcel.setDataPosition(0);
                    int mainSize = parcel.readInt();

                    int index;
                    for (index = 0; index < mainSize; ++index) {
                        // Only flag 1 is followed by a body; each entry is keyed by the
                        // packageName read from the parcel.
                        if (parcel.readInt() == 1) {
                            AltPackageParserCache cachee = AltPackageParserCache.CREATOR.createFromParcel(parcel);
                            cacheSnapshot.primaryCache.put(cachee.packageName, cachee);
                        }
                    }

                    mainSize = parcel.readInt();
                    for (index = 0; index < mainSize; ++index) {
                        if (parcel.readInt() == 1) {
                            AltPackageParserCache cachee = AltPackageParserCache.CREATOR.createFromParcel(parcel);
                            cacheSnapshot.secondaryCache.put(cachee.packageName, cachee);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.error();
                    e.printStackTrace();
                } finally {
                    parcel.recycle();
                }

                return cacheSnapshot;
            }
        }
    }

    static String getRomVersionKey() {
        // Joins the release string and SDK level with an underscore; for example, RELEASE "11" and
        // SDK_INT 30 give "11_30".
        return new StringBuffer().append(Build.VERSION.RELEASE).append("_").append(Build.VERSION.SDK_INT).toString();
    }

    public static final class CacheSnapshot {
        HashMap<String, AltPackageParserCache> primaryCache = new HashMap();
        HashMap<String, AltPackageParserCache> secondaryCache = new HashMap();
        /**
         * mergedCache is never stored on disk; loadCache leaves it empty, and getCaches fills it
         * from the other two maps.
         */
        HashMap<String, AltPackageParserCache> mergedCache = new HashMap();

        public CacheSnapshot() {
        }
    }
}
