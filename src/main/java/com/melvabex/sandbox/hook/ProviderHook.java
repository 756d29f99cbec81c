package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks a content provider (IContentProvider) of the device: the calling package a sandboxed app
 * passes (a String, or the AttributionSource from API 31) becomes the host package, which the
 * provider's side accepts for this uid. The hooks of particular providers extend it.
 */
class ProviderHook extends BaseServiceHook {

    ProviderHook(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hookCallingPackage("query", "getType", "insert", "bulkInsert", "delete", "update", "openFile", "openAssetFile",
                "openTypedAssetFile", "applyBatch", "call", "canonicalize", "uncanonicalize", "refresh",
                "checkUriPermission", "getStreamTypes");
    }
}
