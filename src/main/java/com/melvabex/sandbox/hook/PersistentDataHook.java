package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

import com.ixtatec.assistant.SandboxServiceClient;

import java.lang.reflect.Method;

/**
 * Hooks the "persistent_data_block" service (IPersistentDataBlockService): every call is answered
 * by the sandbox's own persistent storage, since the system's block is closed to apps.
 */
final class PersistentDataHook extends BaseServiceHook {

    PersistentDataHook(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        MethodHook hook = new StorageHook();
        for (String name : new String[]{"write", "read", "wipe", "getDataBlockSize", "getMaximumDataBlockSize",
                "setOemUnlockEnabled", "getOemUnlockEnabled"}) {
            hooks.put(name, hook);
        }
    }

    static final class StorageHook extends MethodHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            SandboxServiceClient storage = SandboxServiceClient.getInstance();
            switch (method.getName()) {
                case "write":
                    setResult(storage.writeBytes((byte[]) args[0]));
                    break;
                case "read":
                    setResult(storage.readBytes());
                    break;
                case "wipe":
                    storage.wipe();
                    break;
                case "getDataBlockSize":
                    setResult(storage.getDataBlockSize());
                    break;
                case "getMaximumDataBlockSize":
                    setResult(storage.getMaximumDataBlockSize());
                    break;
                case "setOemUnlockEnabled":
                    storage.setOemUnlockEnabled((Boolean) args[0]);
                    break;
                default:
                    setResult(storage.isOemUnlockEnabled());
                    break;
            }
            return true;
        }
    }
}
