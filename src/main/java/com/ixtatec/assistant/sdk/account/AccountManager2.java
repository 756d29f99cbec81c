package com.ixtatec.assistant.sdk.account;

import android.text.TextUtils;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.GlobalParams;

/**
 * The signed-in account: its name and session token are kept in the app's prefs, and the token is
 * handed to every request through GlobalParams. Saving or clearing it marks the mod list for a
 * reload when the resources tab shows again.
 */
public final class AccountManager2 {
    private static AccountManager2 instance;
    /**
     * Kept only in memory: coins are 0 after a restart until the next saveLogin.
     */
    private int coins;

    public static synchronized AccountManager2 getInstance() {
        if (instance == null) {
            instance = new AccountManager2();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        // Logged in means a non-empty stored token. The account name is not checked.
        return !TextUtils.isEmpty(AppInviteContent.Builder.getToken());
    }

    public void saveLogin(String accountName, int coins, String token) {
        this.coins = coins;
        AppInviteContent.Builder.setAccountName(accountName);
        AppInviteContent.Builder.setToken(token);
        GlobalParams.setToken(token);
        AppInviteContent.Builder.setRefreshIfUnset();
    }

    public void clearLogin() {
        coins = 0;
        AppInviteContent.Builder.setAccountName(null);
        AppInviteContent.Builder.setToken(null);
        // GlobalParams gets an empty token here, not null.
        GlobalParams.setToken("");
        AppInviteContent.Builder.setRefreshIfUnset();
    }

    public String getAccountName() {
        return AppInviteContent.Builder.getAccountName();
    }

    public int getCoins() {
        return coins;
    }
}
