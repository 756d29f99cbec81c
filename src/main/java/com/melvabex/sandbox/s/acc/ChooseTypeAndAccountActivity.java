package com.melvabex.sandbox.s.acc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.melvabex.sandbox.s.service.AltActivityManagerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Main-process stand-in for the framework's account chooser, started for a sandboxed app (the
 * hook redirects android.accounts.ChooseTypeAndAccountActivity here). It lists that sandbox user's
 * accounts of the allowed types and returns the chosen one as the framework activity does.
 */
public class ChooseTypeAndAccountActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing uid extra falls back to sandbox user 0.
        int vuid = intent.getIntExtra("_sandbox_|_uid_", 0);
        String[] types = intent.getStringArrayExtra("allowableAccountTypes");
        AccountService service = AltActivityManagerService.getInstance(this).getAccountService();
        final List<Account> accounts = new ArrayList<>();
        // Every account of the user is fetched and then filtered here by allowableAccountTypes; a
        // missing type list lets every type through.
        for (Account account : service.getAccountsByType(vuid, null)) {
            if (types == null || Arrays.asList(types).contains(account.type)) {
                accounts.add(account);
            }
        }
        // With no matching account the caller gets RESULT_CANCELED at once, and no dialog is
        // shown.
        if (accounts.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A single match is returned without a dialog unless the caller set
        // alwaysPromptForAccount.
        if (accounts.size() == 1 && !intent.getBooleanExtra("alwaysPromptForAccount", false)) {
            choose(accounts.get(0));
            return;
        }
        String[] names = new String[accounts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts.get(i).name;
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choose(accounts.get(which));
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Dismissing the dialog without a pick still answers the caller, with RESULT_CANCELED.
            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }).show();
    }

    /**
     * The chosen account goes back under the AccountManager name and type keys, as the framework
     * chooser returns it.
     */
    private void choose(Account account) {
        Intent result = new Intent();
        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        setResult(RESULT_OK, result);
        finish();
    }
}
