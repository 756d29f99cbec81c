package com.melvabex.sandbox.s.acc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseArray;

import com.ixtatec.assistant.SandboxPackageManager;
import com.melvabex.sandbox.s.service.AltActivityManagerService;
import com.melvabex.sandbox.s.service.ParcelFile;
import com.melvabex.sandbox.s.service.SandboxPackageService;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sandbox's account manager: accounts, passwords, user data and cached auth tokens per
 * sandbox user, kept in accounts.ini (int 1, int users, per user: int uid, int n, n records of
 * Account, password, user-data Bundle, auth-token Bundle, enabled). Authenticators are the
 * sandbox packages' services for android.accounts.AccountAuthenticator. Calls that need an
 * authenticator's own code answer from the store, or with an error when the store can't answer.
 */
public final class AccountService extends AltAccountManager.AltAccountManagerStub {
    /**
     * Used both as the service action scanned for and as the meta-data name holding each
     * authenticator's XML.
     */
    private static final String AUTHENTICATOR = "android.accounts.AccountAuthenticator";
    /**
     * Namespace of the android: attributes; getAttributeValue finds accountType, label and the
     * icons only with it.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Context context;
    private final SandboxPackageService packageService;
    /**
     * Keyed by sandbox user id. Every read and write holds this object's lock. Each user's
     * LinkedHashMap keeps accounts in the order they were added, in listings and in accounts.ini
     * alike.
     */
    private final SparseArray<Map<Account, AccountRecord>> accounts = new SparseArray<>();
    private final File file;

    public AccountService(Context context, AltActivityManagerService ams, SandboxPackageService packageService) {
        this.context = context;
        this.packageService = packageService;
        this.file = SandboxPackageManager.getFileInSandbox("accounts.ini");
    }

    /** One stored account. */
    static final class AccountRecord {
        Account account;
        String password;
        Bundle userData = new Bundle();
        Bundle authTokens = new Bundle();
        boolean enabled = true;
    }

    /** Loads accounts.ini; a missing or short file leaves the store empty. */
    public void init() {
        // Clearing first makes a reload replace the store rather than merge into it.
        synchronized (accounts) {
            accounts.clear();
            ParcelFile.load(file, parcel -> {
                // The leading format value, 1 in save, is read and not checked.
                parcel.readInt();
                for (int users = parcel.readInt(); users > 0; users--) {
                    int uid = parcel.readInt();
                    // A user listed with zero accounts still gets an empty map.
                    Map<Account, AccountRecord> map = userAccounts(uid);
                    for (int n = parcel.readInt(); n > 0; n--) {
                        AccountRecord r = new AccountRecord();
                        r.account = Account.CREATOR.createFromParcel(parcel);
                        r.password = parcel.readString();
                        r.userData = parcel.readBundle(getClass().getClassLoader());
                        r.authTokens = parcel.readBundle(getClass().getClassLoader());
                        r.enabled = parcel.readInt() != 0;
                        // Should the file hold the same account twice, the later record replaces
                        // the earlier.
                        map.put(r.account, r);
                    }
                }
            });
        }
    }

    /**
     * Callers hold the accounts lock. Each call rewrites the whole file, in the layout init reads.
     */
    private void save() {
        ParcelFile.save(file, parcel -> {
            parcel.writeInt(1);
            // Counts every user with a map, including empty maps that read-only calls created
            // through userAccounts.
            parcel.writeInt(accounts.size());
            for (int i = 0; i < accounts.size(); i++) {
                parcel.writeInt(accounts.keyAt(i));
                Map<Account, AccountRecord> map = accounts.valueAt(i);
                parcel.writeInt(map.size());
                for (AccountRecord r : map.values()) {
                    r.account.writeToParcel(parcel, 0);
                    parcel.writeString(r.password);
                    parcel.writeBundle(r.userData);
                    parcel.writeBundle(r.authTokens);
                    parcel.writeInt(r.enabled ? 1 : 0);
                }
            }
        });
    }

    /**
     * Creates and keeps an empty map on first use, so even a lookup adds the user to the store.
     */
    private Map<Account, AccountRecord> userAccounts(int vuid) {
        Map<Account, AccountRecord> map = accounts.get(vuid);
        if (map == null) {
            map = new LinkedHashMap<>();
            accounts.put(vuid, map);
        }
        return map;
    }

    private AccountRecord record(int vuid, Account account) {
        // A null account returns null before any map is created.
        return account == null ? null : userAccounts(vuid).get(account);
    }

    @Override
    public String getUserData(int vuid, Account account, String key) {
        synchronized (accounts) {
            AccountRecord r = record(vuid, account);
            return r == null ? null : r.userData.getString(key);
        }
    }

    @Override
    public void setUserData(int vuid, Account account, String key, String value) {
        synchronized (accounts) {
            AccountRecord r = record(vuid, account);
            if (r != null) {
                r.userData.putString(key, value);
                save();
            }
        }
    }

    @Override
    public boolean addAccountExplicitly(int vuid, Account account, String password, Bundle extras) {
        synchronized (accounts) {
            // Rejects a null account or one already present; an existing record is never
            // overwritten.
            if (account == null || record(vuid, account) != null) {
                return false;
            }
            AccountRecord r = new AccountRecord();
            r.account = account;
            r.password = password;
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // Every extra is stored as its String.valueOf text: an Integer 5 becomes "5",
                    // and a null value becomes "null".
                    r.userData.putString(key, String.valueOf(extras.get(key)));
                }
            }
            userAccounts(vuid).put(account, r);
            save();
            return true;
        }
    }

    @Override
    public void removeAccount(int vuid, Account account) {
        synchronized (accounts) {
            // Saves only when a record was actually removed.
            if (userAccounts(vuid).remove(account) != null) {
                save();
            }
        }
    }

    @Override
    public String getPassword(int vuid, Account account) {
        synchronized (accounts) {
            AccountRecord r = record(vuid, account);
            return r == null ? null : r.password;
        }
    }

    @Override
    public void setPassword(int vuid, Account account, String password) {
        synchronized (accounts) {
            AccountRecord r = record(vuid, account);
            if (r != null) {
                r.password = password;
                // A new password drops every cached token of the account.
                r.authTokens.clear();
                save();
            }
        }
    }

    @Override
    public String peekAuthToken(int vuid, Account account, String authTokenType) {
        synchronized (accounts) {
            AccountRecord r = record(vuid, account);
            return r == null ? null : r.authTokens.getString(authTokenType);
        }
    }

    @Override
    public void setAuthToken(int vuid, Account account, String authTokenType, String authToken) {
        synchronized (accounts) {
            AccountRecord r = record(vuid, account);
            if (r != null) {
                r.authTokens.putString(authTokenType, authToken);
                save();
            }
        }
    }

    @Override
    public void invalidateAuthToken(int vuid, String accountType, String authToken) {
        synchronized (accounts) {
            boolean changed = false;
            // Matches the token against every token type of every account of that type; a null
            // token removes nothing.
            for (AccountRecord r : userAccounts(vuid).values()) {
                if (r.account.type.equals(accountType)) {
                    // Iterates over a copy of the keys because entries are removed from the bundle
                    // inside the loop.
                    for (String key : new ArrayList<>(r.authTokens.keySet())) {
                        if (authToken != null && authToken.equals(r.authTokens.getString(key))) {
                            r.authTokens.remove(key);
                            changed = true;
                        }
                    }
                }
            }
            if (changed) {
                save();
            }
        }
    }

    @Override
    public Account[] getAccountsByType(int vuid, String accountType) {
        synchronized (accounts) {
            List<Account> list = new ArrayList<>();
            for (Account account : userAccounts(vuid).keySet()) {
                // A null type lists all of the user's accounts.
                if (accountType == null || account.type.equals(accountType)) {
                    list.add(account);
                }
            }
            return list.toArray(new Account[0]);
        }
    }

    @Override
    public AccountWrapper[] getAccountWrappersByType(int vuid, String accountType) {
        synchronized (accounts) {
            List<AccountWrapper> list = new ArrayList<>();
            for (AccountRecord r : userAccounts(vuid).values()) {
                if (accountType == null || r.account.type.equals(accountType)) {
                    list.add(new AccountWrapper(r.account, r.enabled));
                }
            }
            return list.toArray(new AccountWrapper[0]);
        }
    }

    @Override
    public boolean isAccountPresent(int vuid, Account account) {
        synchronized (accounts) {
            return record(vuid, account) != null;
        }
    }

    @Override
    public boolean isAccountEnabled(int vuid, Account account) {
        synchronized (accounts) {
            AccountRecord r = record(vuid, account);
            return r != null && r.enabled;
        }
    }

    @Override
    public String getAccountLabel(int vuid, Account account) {
        // The label is the account name alone; no authenticator is consulted.
        return account == null ? null : account.name;
    }

    @Override
    public boolean accountTypeExists(int vuid, String accountType) {
        // Looks only at installed authenticators: a type with stored accounts but no authenticator
        // gives false. The method runs without the accounts lock.
        for (AuthenticatorDescription desc : getAuthenticatorTypes(vuid)) {
            if (desc.type.equals(accountType)) {
                return true;
            }
        }
        return false;
    }

    /** The account types declared by the authenticator services of the user's sandbox packages. */
    @Override
    public AuthenticatorDescription[] getAuthenticatorTypes(int vuid) {
        List<AuthenticatorDescription> list = new ArrayList<>();
        List<ResolveInfo> services = packageService.queryIntentServices(vuid, null, new Intent(AUTHENTICATOR), null, PackageManager.GET_META_DATA);
        for (ResolveInfo info : services) {
            try {
                // Returns null when the service declares no such meta-data.
                XmlResourceParser parser = info.serviceInfo.loadXmlMetaData(context.getPackageManager(), AUTHENTICATOR);
                if (parser == null) {
                    continue;
                }
                int type;
                while ((type = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                    if (type == XmlResourceParser.START_TAG && "account-authenticator".equals(parser.getName())) {
                        String accountType = parser.getAttributeValue(ANDROID_NS, "accountType");
                        if (accountType != null) {
                            list.add(new AuthenticatorDescription(accountType, info.serviceInfo.packageName,
                                    parser.getAttributeResourceValue(ANDROID_NS, "label", 0),
                                    parser.getAttributeResourceValue(ANDROID_NS, "icon", 0),
                                    parser.getAttributeResourceValue(ANDROID_NS, "smallIcon", 0),
                                    parser.getAttributeResourceValue(ANDROID_NS, "accountPreferences", 0)));
                        }
                        // Stops at the first account-authenticator element even when it had no
                        // accountType.
                        break;
                    }
                }
                parser.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list.toArray(new AuthenticatorDescription[0]);
    }

    /**
     * With a null response nothing is sent, and the caller receives no answer.
     */
    private static void unsupported(IAccountManagerResponse response) throws RemoteException {
        if (response != null) {
            response.onError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "no authenticator session in the sandbox");
        }
    }

    /**
     * Answers only from the token cache. A missing token, or a null or unknown account, becomes an
     * unsupported error, so account.name is reached only with a stored token.
     */
    private void answerToken(int vuid, IAccountManagerResponse response, Account account, String authTokenType) throws RemoteException {
        String token = peekAuthToken(vuid, account, authTokenType);
        if (token == null) {
            unsupported(response);
            return;
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        response.onResult(result);
    }

    @Override
    public void getAuthToken(int vuid, IAccountManagerResponse response, Account account, String authTokenType) throws RemoteException {
        // The notify, activity-launch and options arguments of the three variants are all ignored.
        answerToken(vuid, response, account, authTokenType);
    }

    @Override
    public void getAuthTokenWithNotify(int vuid, IAccountManagerResponse response, Account account, String authTokenType, boolean notifyOnAuthFailure, Bundle options) throws RemoteException {
        answerToken(vuid, response, account, authTokenType);
    }

    @Override
    public void getAuthTokenWithOptions(int vuid, IAccountManagerResponse response, Account account, String authTokenType, boolean notifyOnAuthFailure, boolean expectActivityLaunch, Bundle options) throws RemoteException {
        answerToken(vuid, response, account, authTokenType);
    }

    @Override
    public void getAccountsByFeatures(int vuid, IAccountManagerResponse response, String accountType, String[] features) throws RemoteException {
        // Filtering by features needs the authenticator, so any non-empty list is an error. A null
        // or empty list returns every account of the type, or all accounts for a null type.
        if (features != null && features.length > 0) {
            unsupported(response);
            return;
        }
        Bundle result = new Bundle();
        result.putParcelableArray(AccountManager.KEY_ACCOUNTS, getAccountsByType(vuid, accountType));
        response.onResult(result);
    }

    @Override
    public void confirmCredentials(int vuid, IAccountManagerResponse response, Account account, Bundle options, boolean expectActivityLaunch) throws RemoteException {
        // This needs an authenticator session, so the answer is always the unsupported error; the
        // same holds for the calls below.
        unsupported(response);
    }

    @Override
    public void confirmAccount(int vuid, IAccountManagerResponse response, Account account, boolean expectActivityLaunch) throws RemoteException {
        unsupported(response);
    }

    @Override
    public void hasFeatures(int vuid, IAccountManagerResponse response, Account account, String[] features) throws RemoteException {
        unsupported(response);
    }

    @Override
    public void addAccount(int vuid, IAccountManagerResponse response, String accountType, String authTokenType) throws RemoteException {
        unsupported(response);
    }

    @Override
    public void addAccountWithOptions(int vuid, IAccountManagerResponse response, String accountType, String authTokenType, String[] features, boolean expectActivityLaunch, Bundle options) throws RemoteException {
        unsupported(response);
    }

    @Override
    public void confirmAuthenticator(int vuid, IAccountManagerResponse response, String accountType, boolean expectActivityLaunch) throws RemoteException {
        unsupported(response);
    }
}
