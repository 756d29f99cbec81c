package com.melvabex.sandbox.s.service;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * The core process's registry of sandbox services by name, handed to the stub processes as their
 * AltServiceManager.
 */
public final class AltServiceRegistry extends AltServiceManager.AltServiceManagerStub {
    private static AltServiceRegistry instance;
    /**
     * Guarded by its own lock, as addService and binder-thread calls to getService can run at
     * once.
     */
    private final Map<String, IBinder> services = new HashMap<>();

    public static synchronized AltServiceRegistry getInstance() {
        if (instance == null) {
            instance = new AltServiceRegistry();
        }
        return instance;
    }

    public void addService(String name, IBinder binder) {
        synchronized (services) {
            // A second add under the same name replaces the first binder.
            services.put(name, binder);
        }
    }

    @Override
    public IBinder getService(String name) {
        synchronized (services) {
            return services.get(name);
        }
    }
}
