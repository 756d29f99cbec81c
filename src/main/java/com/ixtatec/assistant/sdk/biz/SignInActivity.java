package com.ixtatec.assistant.sdk.biz;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.assistant.sdk.account.AccountManager2;

/**
 * The signed-in page: shows the account that is logged in and its coins.
 */
public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sign_in);
        TextView accountView = new TextView(this);
        AccountManager2 account = AccountManager2.getInstance();
        // Coins come from memory, so this shows 0 after a restart. A null name prints as "null".
        accountView.setText(account.getAccountName() + "\n" + account.getCoins());
        setContentView(accountView);
    }
}
