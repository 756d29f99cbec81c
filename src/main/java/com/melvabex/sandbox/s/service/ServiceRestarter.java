package com.melvabex.sandbox.s.service;

/**
 * Restarts the sandbox services that were running when the core process last went away. The tree
 * records no such services, so init has nothing to restart.
 */
public final class ServiceRestarter {
    /**
     * The service argument is not kept.
     */
    public ServiceRestarter(AltActivityManagerService service) {
    }

    public void init() {
    }
}
