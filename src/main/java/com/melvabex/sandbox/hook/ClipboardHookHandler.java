package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "clipboard" service (IClipboard): a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class ClipboardHookHandler extends BaseServiceHook {

    ClipboardHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        // Only the methods listed here get the calling-package hook. A method left out sends a
        // sandboxed package name through unchanged.
        hookCallingPackage("setPrimaryClip", "setPrimaryClipAsPackage", "clearPrimaryClip",
                "getPrimaryClip", "getPrimaryClipDescription", "hasPrimaryClip",
                "addPrimaryClipChangedListener", "removePrimaryClipChangedListener",
                "hasClipboardText", "getPrimaryClipSource");
    }
}
