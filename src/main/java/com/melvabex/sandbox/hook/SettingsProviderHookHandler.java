package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.Bundle;
import android.os.IInterface;

import com.ixtatec.assistant.ActionFilter;
import com.ixtatec.assistant.SandboxManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Hooks the "settings" provider: a sandboxed app reads and writes the System, Secure and Global
 * settings of its own sandbox user (kept by the sandbox, falling back to the device's values),
 * except the names its process is trusted to read from the device.
 */
final class SettingsProviderHookHandler extends ProviderHook {
    /**
     * The tables in the order of the sandbox's settings: 0 System, 1 Secure, 2 Global.
     */
    private static final List<String> TABLES = Arrays.asList("system", "secure", "global");

    SettingsProviderHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("call", new SettingsCallHook());
    }

    static final class SettingsCallHook extends CallingPackageHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            for (int i = 0; SandboxManager.getInstance() != null && args != null && i + 1 < args.length; i++) {
                // call(..., String method, String name, Bundle extras), method "GET_secure" etc.
                if (!(args[i] instanceof String) || !(args[i + 1] instanceof String)) {
                    continue;
                }
                String command = (String) args[i];
                int table = command.length() > 4 ? TABLES.indexOf(command.substring(4)) : -1;
                String name = (String) args[i + 1];
                if (table < 0 || ActionFilter.isTrustedSetting(true, name)) {
                    continue;
                }
                if (command.startsWith("GET_")) {
                    Bundle result = new Bundle();
                    result.putString("value", SandboxManager.getInstance().getSetting(table, name));
                    setResult(result);
                    return true;
                }
                if (command.startsWith("PUT_")) {
                    int extras = BaseServiceHook.indexOfArgType(args, Bundle.class, i + 2);
                    SandboxManager.getInstance().putSetting(table, name,
                            extras >= 0 ? ((Bundle) args[extras]).getString("value") : null);
                    setResult(new Bundle());
                    return true;
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }
}
