package com.melvabex.sandbox.s.service;

/**
 * Told by SandboxPackageService when a package is added to, updated in or removed from the
 * sandbox or its users.
 */
public interface PackageListener {
    void onPackageAddedForUser(int userId, String packageName);

    void onPackageInstalled(int userId, String packageName, boolean newInstall);

    void onPackageRemovedForUser(int userId, String packageName);

    void onPackageUninstalled(int userId, String packageName, boolean newInstall);

    void onPackageUpdated(String packageName);

    void onUserRemoved(int userId);
}
