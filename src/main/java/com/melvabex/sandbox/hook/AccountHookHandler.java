package com.melvabex.sandbox.hook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountManagerResponse;
import android.content.Context;
import android.os.Bundle;
import android.os.IInterface;

import com.ixtatec.assistant.AccountManagerProxy;

import java.lang.reflect.Method;

/**
 * Hooks the "account" service (IAccountManager): a sandboxed app's accounts live in the sandbox's
 * own account service, so the account calls are answered through AccountManagerProxy.
 */
final class AccountHookHandler extends BaseServiceHook {

    AccountHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        // One hook serves every name and branches on the method name. A name added here needs its
        // own case below, or it falls into the editProperties default.
        MethodHook hook = new AccountCallHook();
        for (String name : new String[]{"getPassword", "getUserData", "getAuthenticatorTypes", "getAccounts",
                "getAccountsForPackage", "getAccountsByTypeForPackage", "getAccountsAsUser", "hasFeatures",
                "getAccountsByFeatures", "addAccountExplicitly", "removeAccount", "removeAccountAsUser",
                "removeAccountExplicitly", "invalidateAuthToken", "peekAuthToken", "setAuthToken", "setPassword",
                "clearPassword", "setUserData", "getAuthToken", "addAccount", "addAccountAsUser",
                "confirmCredentialsAsUser", "editProperties"}) {
            hooks.put(name, hook);
        }
    }

    static final class AccountCallHook extends MethodHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            AccountManagerProxy accounts = AccountManagerProxy.getInstance();
            // Without the sandbox account service, the call goes on to the real account manager
            // unchanged.
            if (accounts == null) {
                return super.beforeInvoke(proxy, method, args, context);
            }
            Object result = null;
            switch (method.getName()) {
                case "getPassword":
                    result = accounts.getPassword((Account) args[0]);
                    break;
                case "getUserData":
                    result = accounts.getUserData((Account) args[0], (String) args[1]);
                    break;
                case "getAuthenticatorTypes":
                    result = accounts.getAuthenticatorTypes();
                    break;
                // The arguments of this call are not read. A null type is passed instead.
                case "getAccountsForPackage":
                    result = accounts.getAccountsByType(null);
                    break;
                case "getAccounts":
                case "getAccountsByTypeForPackage":
                case "getAccountsAsUser":
                    // For all three methods the first argument is taken as the account type.
                    result = accounts.getAccountsByType((String) args[0]);
                    break;
                case "hasFeatures":
                    // Callback-style calls answer through the IAccountManagerResponse, so result
                    // stays null.
                    accounts.hasFeatures((IAccountManagerResponse) args[0], (Account) args[1], (String[]) args[2]);
                    break;
                case "getAccountsByFeatures":
                    accounts.getAccountsByFeatures((IAccountManagerResponse) args[0], (String) args[1], (String[]) args[2]);
                    break;
                case "addAccountExplicitly":
                    result = accounts.addAccountExplicitly((Account) args[0], (String) args[1], (Bundle) args[2]);
                    break;
                case "removeAccount":
                case "removeAccountAsUser":
                    // Here args[0] is the response and args[1] the account. The response is told
                    // true whatever removeAccount did, and a failure to deliver it is only
                    // printed.
                    accounts.removeAccount((Account) args[1]);
                    Bundle removed = new Bundle();
                    removed.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
                    try {
                        ((IAccountManagerResponse) args[0]).onResult(removed);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "removeAccountExplicitly":
                    // Presence is read before removal, so the answer says whether there was an
                    // account to remove.
                    result = accounts.isAccountPresent((Account) args[0]);
                    accounts.removeAccount((Account) args[0]);
                    break;
                case "invalidateAuthToken":
                    accounts.invalidateAuthToken((String) args[0], (String) args[1]);
                    break;
                case "peekAuthToken":
                    result = accounts.peekAuthToken((Account) args[0], (String) args[1]);
                    break;
                case "setAuthToken":
                    accounts.setAuthToken((Account) args[0], (String) args[1], (String) args[2]);
                    break;
                case "setPassword":
                    accounts.setPassword((Account) args[0], (String) args[1]);
                    break;
                case "clearPassword":
                    // Clearing is setPassword with a null password.
                    accounts.setPassword((Account) args[0], null);
                    break;
                case "setUserData":
                    accounts.setUserData((Account) args[0], (String) args[1], (String) args[2]);
                    break;
                case "getAuthToken":
                    accounts.getAuthTokenWithOptions((IAccountManagerResponse) args[0], (Account) args[1], (String) args[2],
                            (Boolean) args[3], (Boolean) args[4], (Bundle) args[5]);
                    break;
                case "addAccount":
                case "addAccountAsUser":
                    accounts.addAccountWithOptions((IAccountManagerResponse) args[0], (String) args[1], (String) args[2],
                            (String[]) args[3], (Boolean) args[4], (Bundle) args[5]);
                    break;
                case "confirmCredentialsAsUser":
                    accounts.confirmCredentials((IAccountManagerResponse) args[0], (Account) args[1], (Bundle) args[2], (Boolean) args[3]);
                    break;
                // Only editProperties reaches here, since it is the one registered name without a
                // case of its own.
                default:
                    // editProperties(response, accountType, expectActivityLaunch)
                    accounts.confirmAuthenticator((IAccountManagerResponse) args[0], (String) args[1], (Boolean) args[2]);
                    break;
            }
            // Calls that set no result leave null. For a primitive return, BaseServiceHook turns
            // that into the zero value, such as false for a boolean.
            setResult(result);
            // True means the real account service is never called for these methods.
            return true;
        }
    }
}
