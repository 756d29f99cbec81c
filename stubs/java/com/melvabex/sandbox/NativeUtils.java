package com.melvabex.sandbox;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the sandbox's native library, which is not in the tree: plain Java for what Java
 * can do (path redirects, removing and measuring folders); the native hooks (crash handler, uid
 * forging, dex overrides, orphan killing) do nothing here.
 */
public final class NativeUtils {

    private static final Map<String, String> redirects = new ConcurrentHashMap<>();

    private NativeUtils() {
    }

    /** Whether the native I/O hooks are installed; never here. */
    public static boolean a() {
        return false;
    }

    /** Maps a path through the redirects registered with nativeIORedirect. */
    public static String b(String path) {
        for (Map.Entry<String, String> e : redirects.entrySet()) {
            if (path.equals(e.getKey()) || path.startsWith(e.getKey() + "/")) {
                return e.getValue() + path.substring(e.getKey().length());
            }
        }
        return path;
    }

    public static void nativeIORedirect(String from, String to) {
        redirects.put(from, to);
    }

    public static void applyDexOverrides(List<?> overrides) {
    }

    public static void startForgeUid(int flags, Method getCallingUid) {
    }

    public static void startNormalizeUid(int flags, Method getCallingUid) {
    }

    public static void initNativeLibs(Context context, boolean customLibs) {
    }

    public static void nativeRunCrashHandler() {
    }

    public static boolean nativePrepareCrashReport(int pid, int tid) {
        return false;
    }

    public static void nativeCrashReport(int pid, int tid, int signal, int code) {
    }

    public static void nativeKillOrphans(boolean all) {
    }

    /** Removes a file or a folder with all it holds. */
    public static void nativeRmDir(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                nativeRmDir(child.getPath());
            }
        }
        file.delete();
    }

    /** Reports the total size of a folder's files as result type 1. */
    public static void nativeScanFolder(NativeObserver observer, String folder) {
        observer.onResult(1, size(new File(folder)));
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
}
