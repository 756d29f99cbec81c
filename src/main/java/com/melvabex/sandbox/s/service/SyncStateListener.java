package com.melvabex.sandbox.s.service;

/**
 * Told by SandboxPackageService when a package of the host system is added, changed, updated or
 * removed.
 */
public interface SyncStateListener {
    /**
     * Each callback gets only the host package's name.
     */
    void onSystemPackageAdded(String packageName);

    void onSystemPackageChanged(String packageName, boolean newInstall);

    void onSystemPackageRemoved(String packageName);

    void onSystemPackageUpdated(String packageName);
}
