package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "media_session" service (ISessionManager): createSession, addSessionsListener and the other calls that carry the package: a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class SessionsListenerHook extends BaseServiceHook {

    SessionsListenerHook(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hookCallingPackage("createSession", "addSessionsListener", "getSessions",
                "dispatchMediaKeyEvent", "dispatchVolumeKeyEvent", "dispatchAdjustVolume",
                "addOnMediaKeyEventSessionChangedListener", "getMediaKeyEventSession",
                "getMediaKeyEventSessionPackageName");
    }
}
