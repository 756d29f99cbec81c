package com.melvabex.sandbox.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixtatec.assistant.SandboxPackageManager;
import com.melvabex.sandbox.NativeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * The store of game plugins: plugin APKs installed for a sandboxed package of one user, kept as
 * {@code <sandbox>/plugins/<vuid>/<package>/<plugin package>.apk}, and the crash count of that
 * package, which turns on the hardened apk path once it keeps crashing.
 */
public final class PluginHelper {

    private static final String CRASH_RECORD = ".crash";
    private static final int HARDEN_AFTER_CRASHES = 2;

    private PluginHelper() {
    }

    static File getPluginDir(int vuid, String packageName) {
        return new File(SandboxPackageManager.getFileInSandbox("plugins"), vuid + "/" + packageName);
    }

    /** Installs a plugin APK for the package; the file is named after the plugin's package. */
    public static void installPlugin(Context context, int vuid, String packageName, File apk) throws IOException {
        installPlugin(context, vuid, packageName, new FileInputStream(apk));
    }

    public static void installPlugin(Context context, int vuid, String packageName, InputStream apk) throws IOException {
        File dir = getPluginDir(vuid, packageName);
        dir.mkdirs();
        File tmp = File.createTempFile(".install", ".tmp", dir);
        FileUtils.copy(apk, tmp);
        PackageInfo plugin = context.getPackageManager().getPackageArchiveInfo(tmp.getPath(), 0);
        if (plugin == null) {
            tmp.delete();
            throw new IOException("not a plugin package: " + apk);
        }
        if (!tmp.renameTo(new File(dir, plugin.packageName + ".apk"))) {
            tmp.delete();
            throw new IOException("cannot install plugin " + plugin.packageName);
        }
    }

    /** The plugin packages installed for the package of that user. */
    public static Set<String> getInstalledPlugins(PackageManager pm, int vuid, String packageName) {
        Set<String> plugins = new HashSet<>();
        String[] names = getPluginDir(vuid, packageName).list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(".apk")) {
                    plugins.add(name.substring(0, name.length() - 4));
                }
            }
        }
        return plugins;
    }

    /** Removes the plugin from every package of that user. */
    public static void uninstall(Context context, int vuid, String pluginPackage) {
        File[] packages = new File(SandboxPackageManager.getFileInSandbox("plugins"), String.valueOf(vuid)).listFiles();
        if (packages != null) {
            for (File dir : packages) {
                new File(dir, pluginPackage + ".apk").delete();
            }
        }
    }

    public static void increaseCrashRecord(int vuid, String packageName) {
        File record = new File(getPluginDir(vuid, packageName), CRASH_RECORD);
        record.getParentFile().mkdirs();
        try {
            Files.write(record.toPath(), String.valueOf(getCrashCount(vuid, packageName) + 1).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static int getCrashCount(int vuid, String packageName) {
        try {
            File record = new File(getPluginDir(vuid, packageName), CRASH_RECORD);
            return Integer.parseInt(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Whether the package is loaded from a standard apk path redirected to its sandbox apk: once it
     * crashed repeatedly, and only where the native I/O redirect is in place.
     */
    public static boolean getHardenMode(int vuid, String packageName) {
        return NativeUtils.a() && getCrashCount(vuid, packageName) >= HARDEN_AFTER_CRASHES;
    }
}
