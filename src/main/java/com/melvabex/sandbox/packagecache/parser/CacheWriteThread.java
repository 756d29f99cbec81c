/*
 * Background thread that serializes one CacheSnapshot into packages_cache.ini inside the sandbox,
 * then records in ConfigPreferences whether the file can be trusted. It writes the primary count
 * and entries, then the secondary count and entries, with each entry prefixed by a 1/0 presence
 * flag; PackageCacheStore.loadCache reads exactly this layout. mergedCache is not stored. On
 * success it saves pkgCacheFileVer 5 and the current ROM key; otherwise it saves 0 and an empty
 * key, so the next load ignores the file.
 */
package com.melvabex.sandbox.packagecache.parser;

import android.os.Parcel;

import com.ixtatec.assistant.SandboxPackageManager;
import com.ixtatec.assistant.ConfigPreferences;
import com.ixtatec.assistant.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

final class CacheWriteThread extends Thread {
    /**
     * This is the object PackageCacheManager keeps as its live snapshot; this thread only reads
     * its maps.
     */
    private PackageCacheStore.CacheSnapshot snapshot;

    CacheWriteThread(PackageCacheStore.CacheSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    @Override
    public final void run() {
        super.run();
        File dest = SandboxPackageManager.getFileInSandbox("packages_cache.ini");
        Parcel parcel = Parcel.obtain();
        boolean failed = false;

        Collection values;
        Iterator iterator;
        AltPackageParserCache pc;
        byte[] parcelContent = null;
        try {
            values = this.snapshot.primaryCache.values();
            parcel.writeInt(values.size());
            iterator = values.iterator();

            while (iterator.hasNext()) {
                pc = (AltPackageParserCache) iterator.next();
                if (pc == null) {
                    // A null value keeps its slot as a bare 0 so the count written above still
                    // matches the number of flags.
                    parcel.writeInt(0);
                } else {
                    parcel.writeInt(1);
                    pc.writeToParcel(parcel, 0);
                }
            }

            values = this.snapshot.secondaryCache.values();
            parcel.writeInt(values.size());
            iterator = values.iterator();

            while (iterator.hasNext()) {
                pc = (AltPackageParserCache) iterator.next();
                if (pc == null) {
                    parcel.writeInt(0);
                } else {
                    parcel.writeInt(1);
                    pc.writeToParcel(parcel, 0);
                }
            }

            parcel.setDataPosition(0);

            try {
                // On OutOfMemoryError the thread asks for a GC, waits 2 ms and marshals once more;
                // failed is cleared only if the retry succeeds.
                parcelContent = parcel.marshall();
            } catch (OutOfMemoryError e) {
                // 内存不足时GC后再试一次
                System.gc();
                Thread.sleep(2L);
                failed = true;

                try {
                    parcelContent = parcel.marshall();
                    failed = false;
                } catch (OutOfMemoryError e1) {
                    parcelContent = null;
                }
            }
        } catch (Exception e) {
            DebugLog.error();
            e.printStackTrace();
            parcelContent = null;
            failed = true;
        } finally {
            // The parcel is recycled on every path, including failures; from here on only the byte
            // array is used.
            parcel.recycle();
        }
        boolean success = false;
        if (parcelContent != null) {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(dest);
                fileOutputStream.write(parcelContent);
                fileOutputStream.close();
                // A write counts as success only if marshalling also succeeded without a failure
                // mark. An IOException leaves success false, so the file is marked invalid.
                success = !failed;
            } catch (IOException e) {
                DebugLog.error();
                e.printStackTrace();
            }
        } else {
            success = !failed;
        }

        if (success) {
            // The value 5 must equal the version loadCache accepts, and romInfo must equal the key
            // getRomVersionKey produces on the next start.
            ConfigPreferences.getInstance().saveInt("pkgCacheFileVer", 5);
            ConfigPreferences.getInstance().saveString("romInfo", PackageCacheStore.getRomVersionKey());
        } else {
            ConfigPreferences.getInstance().saveInt("pkgCacheFileVer", 0);
            ConfigPreferences.getInstance().saveString("romInfo", "");
        }

    }
}
