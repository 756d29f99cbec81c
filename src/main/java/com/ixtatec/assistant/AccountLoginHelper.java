/*
 * Drives Google-account login from an activity. It reads the device's Google accounts, shows them
 * in an AccountPickerDialog, and hands the picked name either to an AccountInfoTask lookup or to
 * RequestQueue.startGooglePlay. All paths share one static list of names that each load clears and
 * refills, so the list is only current until the next load.
 */
package com.ixtatec.assistant;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AccountLoginHelper {
    /**
     * Shared by every call. The dialog copies it, so a later reload does not change a dialog that
     * is already shown.
     */
    private static List<String> accountNames = new ArrayList<String>();

    /**
     * Returns the shared list itself, not a copy. With no Google accounts the list comes back
     * empty.
     */
    private static List<String> loadAccountNames(final Context context){
        accountNames.clear();
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")){
            accountNames.add(account.name);
        }
        return accountNames;
    }

    /**
     * A null activity does nothing, and the callback is never called. Picking a name starts a
     * lookup. The add-account row opens the system add-account flow instead and does not call the
     * callback.
     */
    public final static void pickAccountAndLogin(final Activity activity, final LoginCallback callback){
        if (activity == null) return;
        List<String> arrayList = loadAccountNames(activity);
        AccountPickerDialog dialog = new AccountPickerDialog(activity, arrayList);
        AccountPickerDialog.AccountPickerListener listener = new AccountPickerDialog.AccountPickerListener() {
            @Override
            public void onAccountSelected(String account) {
                fetchLoginInfo(account, callback);
            }

            public void onAddAccount() {
                addGoogleAccount(activity);
            }
        };
        dialog.setListener(listener);
        dialog.show();
    }

    public final static void addGoogleAccount(final Activity activity){
        AccountManager manager = AccountManager.get(activity);
        // With no activity passed, the result bundle carries the authenticator's intent under
        // KEY_INTENT, which is started here with request code 0. Cancel, I/O and authenticator
        // errors are only printed.
        manager.addAccount("com.google", null, null, null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    Bundle result = future.getResult();
                    Intent intent = (Intent) result.get(AccountManager.KEY_INTENT);
                    activity.startActivityForResult(intent, 0);
                } catch (final OperationCanceledException e) {
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                } catch (final AuthenticatorException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * With no Google accounts it starts Google Play at once with an empty account name. Otherwise
     * it shows the picker only when the context is an Activity, and does nothing for any other
     * context.
     */
    public final static void loginWithAccount(final Context context, final String appKey, final String versionName){
        loadAccountNames(context);
        if (accountNames.isEmpty()){
            com.android.volley.RequestQueue.startGooglePlay(context, versionName, appKey, 1, "", null);
        }else if (context != null && context instanceof Activity){
            AccountPickerDialog dialog = new AccountPickerDialog(context, accountNames);
            AccountPickerDialog.AccountPickerListener listener = new AccountPickerDialog.AccountPickerListener() {

                @Override
                public void onAccountSelected(final String account) {
                    com.android.volley.RequestQueue.startGooglePlay(context, versionName, appKey, 1, account, null);
                }

                @Override
                public void onAddAccount() {}
            };
            dialog.setListener(listener);
            dialog.show();
        }
    }

    public final static void fetchLoginInfo(final String account, final LoginCallback callback){
        AccountInfoTask task = new AccountInfoTask(callback);
        // The supplier is always "gp" here, so the task posts the picked name to the login path.
        task.execute(new String[]{"/box/account/login", account, "gp"});
    }
}
