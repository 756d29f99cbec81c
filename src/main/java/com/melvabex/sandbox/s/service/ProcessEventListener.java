package com.melvabex.sandbox.s.service;

import android.content.ComponentName;
import android.content.Intent;

import java.util.Map;

/**
 * Receives the activity manager's process and package events (registered through
 * AltActivityManagerService.addHookListener, reached through CallingIdentityProxy).
 */
public interface ProcessEventListener {
    /**
     * Takes a package name, like the package events below; the signature gives the returned int no
     * fixed range or bit meaning.
     */
    int getFlags(String packageName);

    String getStatus();

    int getState();

    /**
     * map is a raw Map, so the signature fixes no key or value types and implementations must
     * check what they cast.
     */
    void report(int what, Map map);

    void onEvent(int vuid, int type, String key, String value);

    void onInstallReferrer(int vuid, ComponentName componentName, Intent intent);

    void onActivityEvent(String packageName, boolean isTop);

    void onProcessCrashed(String packageName, boolean isTop);

    boolean hasValue(int table, String key, String value);

    void onComponentStarted(ComponentName componentName);

    void onComponentStopped(ComponentName componentName);

    void clearComponent(ComponentName componentName);

    void onPackageDied(String packageName);

    void onPackageLaunch(String packageName);

    void onPackageStarted(String packageName);

    void onProcessStarted(String packageName);

    void onPackageEvent(String packageName);

    void reset();
}
