/*
 * Gives hookService a PersistentDataHook for "persistent_data_block", hooked only from Lollipop.
 * The raw binder is first converted to IPersistentDataBlockService.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.service.persistentdata.IPersistentDataBlockService;

final class PersistentDataHookFactory implements ServiceHooks.ServiceHandlerFactory {
    PersistentDataHookFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new PersistentDataHook(context, IPersistentDataBlockService.Stub.asInterface.invoke(iBinder));
    }
}
