package com.ixtatec.assistant;

import com.melvabex.sandbox.s.acc.AltContentService;

/**
 * The client process's way to the sandbox's sync service, set when the process attaches.
 */
public final class ContentSyncProxy {

    /**
     * Null until init is called when the process attaches.
     */
    private static AltContentService service;

    private ContentSyncProxy() {
    }

    public static void init(AltContentService contentService) {
        service = contentService;
    }

    public static AltContentService getService() {
        return service;
    }
}
