package com.melvabex.sandbox.hook;

import android.accounts.Account;
import android.content.Context;
import android.content.ISyncStatusObserver;
import android.content.SyncRequest;
import android.os.Bundle;
import android.os.IInterface;

import com.ixtatec.assistant.ContentSyncProxy;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.s.acc.AltContentService;

import java.lang.reflect.Method;

/**
 * Hooks the "content" service (IContentService): sync requests, settings and status go to the
 * sandbox's own sync service through ContentSyncProxy; change notices carry the host package.
 */
final class ContentServiceHookHandler extends BaseServiceHook {

    ContentServiceHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        hookCallingPackage("notifyChange");
        MethodHook hook = new SyncHook();
        for (String name : new String[]{"requestSync", "sync", "syncAsUser", "cancelSync", "cancelSyncAsUser",
                "cancelRequest", "getSyncAutomatically", "getSyncAutomaticallyAsUser", "setSyncAutomatically",
                "setSyncAutomaticallyAsUser", "getPeriodicSyncs", "addPeriodicSync", "removePeriodicSync",
                "getIsSyncable", "getIsSyncableAsUser", "setIsSyncable", "setIsSyncableAsUser",
                "setMasterSyncAutomatically", "setMasterSyncAutomaticallyAsUser", "getMasterSyncAutomatically",
                "getMasterSyncAutomaticallyAsUser", "isSyncActive", "isSyncPending", "isSyncPendingAsUser",
                "getCurrentSyncs", "getCurrentSyncsAsUser", "getSyncAdapterPackagesForAuthorityAsUser",
                "addStatusChangeListener", "removeStatusChangeListener"}) {
            // All of these names share one SyncHook instance, which picks the sync-service call
            // from the method name.
            hooks.put(name, hook);
        }
    }

    static final class SyncHook extends MethodHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // With no sandbox sync service, the call falls back to the default, which returns
            // false. The real content service then runs with the app's original arguments.
            AltContentService sync = ContentSyncProxy.getService();
            if (sync == null) {
                return super.beforeInvoke(proxy, method, args, context);
            }
            // Every call is made for the sandbox's virtual user from ClientProcess, whatever user
            // an AsUser variant passed. Arguments are read from index 0, so any user argument
            // after them is ignored.
            int user = ClientProcess.getVuid();
            String name = method.getName();
            // Dropping the suffix lets both forms share one case. For example, "cancelSyncAsUser"
            // loses 6 characters and becomes "cancelSync". This relies on each AsUser variant
            // having the same leading arguments as its plain form.
            if (name.endsWith("AsUser")) {
                name = name.substring(0, name.length() - "AsUser".length());
            }
            Object result = null;
            try {
                switch (name) {
                    case "requestSync":
                        sync.requestSync(user, (Account) args[0], (String) args[1], (Bundle) args[2]);
                        break;
                    case "sync":
                        sync.sync(user, (SyncRequest) args[0]);
                        break;
                    case "cancelSync":
                        sync.cancelSync(user, (Account) args[0], (String) args[1]);
                        break;
                    case "cancelRequest":
                        sync.cancelRequest(user, (SyncRequest) args[0]);
                        break;
                    case "getSyncAutomatically":
                        result = sync.getSyncAutomatically(user, (Account) args[0], (String) args[1]);
                        break;
                    case "setSyncAutomatically":
                        sync.setSyncAutomatically(user, (Account) args[0], (String) args[1], (Boolean) args[2]);
                        break;
                    case "getPeriodicSyncs":
                        result = sync.getPeriodicSyncs(user, (Account) args[0], (String) args[1]);
                        break;
                    case "addPeriodicSync":
                        sync.addPeriodicSync(user, (Account) args[0], (String) args[1], (Bundle) args[2], (Long) args[3]);
                        break;
                    case "removePeriodicSync":
                        sync.removePeriodicSync(user, (Account) args[0], (String) args[1], (Bundle) args[2]);
                        break;
                    case "getIsSyncable":
                        // The "getIsSyncable" name is answered by the sync service's
                        // getSyncableState.
                        result = sync.getSyncableState(user, (Account) args[0], (String) args[1]);
                        break;
                    case "setIsSyncable":
                        sync.setIsSyncable(user, (Account) args[0], (String) args[1], (Integer) args[2]);
                        break;
                    case "setMasterSyncAutomatically":
                        sync.setMasterSyncAutomatically(user, (Boolean) args[0]);
                        break;
                    case "getMasterSyncAutomatically":
                        result = sync.getMasterSyncAutomatically(user);
                        break;
                    case "isSyncActive":
                        result = sync.isSyncActive(user, (Account) args[0], (String) args[1]);
                        break;
                    case "isSyncPending":
                        result = sync.isSyncPending(user, (Account) args[0], (String) args[1]);
                        break;
                    case "getCurrentSyncs":
                        result = sync.getCurrentSyncs(user);
                        break;
                    case "getSyncAdapterPackagesForAuthority":
                        result = sync.getSyncAdapterPackagesForAuthority(user, (String) args[0]);
                        break;
                    case "addStatusChangeListener":
                        sync.addStatusChangeListener(user, (Integer) args[0], (ISyncStatusObserver) args[1]);
                        break;
                    // Only "removeStatusChangeListener" is meant to land here. A name added to
                    // registerHooks without its own case would also end up here.
                    default:
                        sync.removeStatusChangeListener(user, (ISyncStatusObserver) args[0]);
                        break;
                }
            } catch (Exception e) {
                // A failure is logged and swallowed, and the call is still answered below with
                // whatever result holds, null if nothing was assigned.
                e.printStackTrace();
            }
            // Once the sync service exists, the real content service never sees these calls.
            setResult(result);
            return true;
        }
    }
}
