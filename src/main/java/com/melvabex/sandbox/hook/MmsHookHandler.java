package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the "imms" service (IMms): a sandboxed package named by a call becomes the host package, which the system
 * knows for this uid.
 */
final class MmsHookHandler extends BaseServiceHook {

    MmsHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        // These listed methods name a package and get the host package. Any other IMms method is
        // passed through as the app made it.
        hookCallingPackage("sendMessage", "downloadMessage", "importTextMessage",
                "importMultimediaMessage", "deleteStoredMessage", "deleteStoredConversation",
                "updateStoredMessageStatus", "archiveStoredConversation", "addTextMessageDraft",
                "addMultimediaMessageDraft", "sendStoredMessage", "setAutoPersisting");
    }
}
