package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "graphicsstats" service (IGraphicsStats): requestBufferForProcess: a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class RequestBufferHook extends BaseServiceHook {

    RequestBufferHook(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hookCallingPackage("requestBufferForProcess");
    }
}
