package com.melvabex.sandbox.plugin;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixtatec.assistant.SandboxManager;
import com.melvabex.sandbox.core.client.ClientProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalvik.system.DexClassLoader;

/**
 * Brings the installed plugins into a sandboxed application as it loads: each plugin whose
 * meta-data SupportVersionName is absent or equals the application's version name gets its code
 * loaded on top of the application's class loader.
 */
public final class PluginManagerImpl {

    /** Plugin class loaders of this process, in load order. */
    static final List<ClassLoader> pluginLoaders = new ArrayList<>();

    public static final SandboxManager.ApplicationCallback applicationHook = new SandboxManager.ApplicationCallback() {
        @Override
        public void onInstrumentationReady(Object packageInfo) {
        }

        @Override
        public void onApplicationLoaded(Application application) {
            if (application != null) {
                loadPlugins(application);
            }
        }
    };

    private PluginManagerImpl() {
    }

    static void loadPlugins(Application application) {
        String packageName = application.getPackageName();
        PackageManager pm = application.getPackageManager();
        String versionName = null;
        try {
            versionName = pm.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // a package only the sandbox holds: every plugin applies
        }
        File dir = PluginHelper.getPluginDir(ClientProcess.getVuid(), packageName);
        for (String plugin : PluginHelper.getInstalledPlugins(pm, ClientProcess.getVuid(), packageName)) {
            String apk = new File(dir, plugin + ".apk").getPath();
            PackageInfo info = pm.getPackageArchiveInfo(apk, PackageManager.GET_META_DATA);
            Bundle meta = info != null && info.applicationInfo != null ? info.applicationInfo.metaData : null;
            String supported = meta != null ? meta.getString("SupportVersionName") : null;
            if (info != null && (supported == null || supported.equals(versionName))) {
                File optimized = new File(dir, "oat");
                optimized.mkdirs();
                synchronized (pluginLoaders) {
                    pluginLoaders.add(new DexClassLoader(apk, optimized.getPath(), null, application.getClassLoader()));
                }
            }
        }
    }
}
