/*
 * Forwards account operations to an AltAccountManager service and passes the value of
 * ClientProcess.getVuid() as the first argument of every call. A single instance is created by
 * init and read through getInstance, so init must run before any other use. Each method makes
 * exactly one service call. When that call throws RemoteException, the stack trace is printed and
 * a fixed fallback takes the place of the result: null for strings, false for booleans, an empty
 * array for arrays, and nothing for void methods. Methods that take an IAccountManagerResponse
 * return nothing here, so their outcome reaches the caller only through that callback.
 */
package com.ixtatec.assistant;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.os.Bundle;
import android.os.RemoteException;

import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.s.acc.AccountWrapper;
import com.melvabex.sandbox.s.acc.AltAccountManager;

public final class AccountManagerProxy {

    /**
     * Set once by init and never cleared; getInstance returns null until init has run.
     */
    private static AccountManagerProxy instance;
    /**
     * Fixed at construction; every method in the class calls through it.
     */
    private AltAccountManager service;

    private AccountManagerProxy(AltAccountManager service) {
        this.service = service;
    }

    public static AccountManagerProxy getInstance() {
        return instance;
    }

    /**
     * Only the first call takes effect; later calls keep the existing instance and ignore their
     * argument.
     */
    public static void init(AltAccountManager service) {
        if (instance == null) {
            instance = new AccountManagerProxy(service);
        }
    }

    /**
     * Returns the stored value for key on account, or null, both when the service has none and
     * when the remote call fails, so callers cannot tell those two cases apart.
     */
    public String getUserData(Account account, String key) {
        try {
            return service.getUserData(ClientProcess.getVuid(), account, key);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Setter failures are swallowed: after a RemoteException the caller gets no signal that
     * nothing was written.
     */
    public void setUserData(Account account, String key, String value) {
        try {
            service.setUserData(ClientProcess.getVuid(), account, key, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The service answers through response; if the remote call itself fails, nothing here calls
     * response, so a caller waiting on it gets no reply.
     */
    public void confirmCredentials(IAccountManagerResponse response, Account account, Bundle options, boolean expectActivityLaunch) {
        try {
            service.confirmCredentials(ClientProcess.getVuid(), response, account, options, expectActivityLaunch);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void getAuthToken(IAccountManagerResponse response, Account account, String authTokenType) {
        try {
            service.getAuthToken(ClientProcess.getVuid(), response, account, authTokenType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getAuthToken, with notifyOnAuthFailure and options handed through unchanged.
     */
    public void getAuthTokenWithNotify(IAccountManagerResponse response, Account account, String authTokenType, boolean notifyOnAuthFailure, Bundle options) {
        try {
            service.getAuthTokenWithNotify(ClientProcess.getVuid(), response, account, authTokenType, notifyOnAuthFailure, options);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds expectActivityLaunch to the getAuthTokenWithNotify arguments; the outcome still arrives
     * only through response.
     */
    public void getAuthTokenWithOptions(IAccountManagerResponse response, Account account, String authTokenType, boolean notifyOnAuthFailure, boolean expectActivityLaunch, Bundle options) {
        try {
            service.getAuthTokenWithOptions(ClientProcess.getVuid(), response, account, authTokenType, notifyOnAuthFailure, expectActivityLaunch, options);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void confirmAccount(final IAccountManagerResponse response, final Account account, final boolean expectActivityLaunch) {
        try {
            service.confirmAccount(ClientProcess.getVuid(), response, account, expectActivityLaunch);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void hasFeatures(IAccountManagerResponse response, Account account, String[] features) {
        try {
            service.hasFeatures(ClientProcess.getVuid(), response, account, features);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * addAccount and addAccountWithOptions name the authenticator by accountType rather than by an
     * Account object, and their result comes back through response.
     */
    public void addAccount(IAccountManagerResponse response, String accountType, String authTokenType) {
        try {
            service.addAccount(ClientProcess.getVuid(), response, accountType, authTokenType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void addAccountWithOptions(IAccountManagerResponse response, String accountType, String authTokenType, String[] features, boolean expectActivityLaunch, Bundle options) {
        try {
            service.addAccountWithOptions(ClientProcess.getVuid(), response, accountType, authTokenType, features, expectActivityLaunch, options);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void confirmAuthenticator(IAccountManagerResponse response, String accountType, boolean expectActivityLaunch) {
        try {
            service.confirmAuthenticator(ClientProcess.getVuid(), response, accountType, expectActivityLaunch);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void getAccountsByFeatures(IAccountManagerResponse response, String accountType, String[] features) {
        try {
            service.getAccountsByFeatures(ClientProcess.getVuid(), response, accountType, features);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works from the account type and the token value, with no Account, and reports nothing back,
     * even on failure.
     */
    public void invalidateAuthToken(String accountType, String authToken) {
        try {
            service.invalidateAuthToken(ClientProcess.getVuid(), accountType, authToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers from account.type alone through accountTypeExists, so the account name is not
     * consulted, unlike isAccountPresent, which passes the whole account. A null account throws
     * NullPointerException before any remote call.
     */
    public boolean hasAccount(Account account) {
        return accountTypeExists(account.type);
    }

    /**
     * Returns the service's answer, or false when the remote call fails, so false alone does not
     * show whether the account was refused or the call failed.
     */
    public boolean addAccountExplicitly(Account account, String password, Bundle extras) {
        try {
            return service.addAccountExplicitly(ClientProcess.getVuid(), account, password, extras);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Also backs hasAccount; returns false on RemoteException.
     */
    public boolean accountTypeExists(String accountType) {
        try {
            return service.accountTypeExists(ClientProcess.getVuid(), accountType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getPassword(Account account) {
        try {
            return service.getPassword(ClientProcess.getVuid(), account);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String peekAuthToken(Account account, String authTokenType) {
        try {
            return service.peekAuthToken(ClientProcess.getVuid(), account, authTokenType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setAuthToken(Account account, String authTokenType, String authToken) {
        try {
            service.setAuthToken(ClientProcess.getVuid(), account, authTokenType, authToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty array rather than null on failure, so callers can iterate the result
     * without a null check; getAccountWrappersByType and getAccountsByType follow the same rule.
     */
    public AuthenticatorDescription[] getAuthenticatorTypes() {
        try {
            return service.getAuthenticatorTypes(ClientProcess.getVuid());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return new AuthenticatorDescription[0];
    }

    public AccountWrapper[] getAccountWrappersByType(String accountType) {
        try {
            return service.getAccountWrappersByType(ClientProcess.getVuid(), accountType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return new AccountWrapper[0];
    }

    public void setPassword(Account account, String password) {
        try {
            service.setPassword(ClientProcess.getVuid(), account, password);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * false covers both an absent account and a failed call.
     */
    public boolean isAccountPresent(Account account) {
        try {
            return service.isAccountPresent(ClientProcess.getVuid(), account);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public Account[] getAccountsByType(String accountType) {
        try {
            return service.getAccountsByType(ClientProcess.getVuid(), accountType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return new Account[0];
    }

    /**
     * Removal runs with no callback and no result; a failure is only printed.
     */
    public void removeAccount(Account account) {
        try {
            service.removeAccount(ClientProcess.getVuid(), account);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the call fails, so a failure reads the same as a disabled account.
     */
    public boolean isAccountEnabled(Account account) {
        try {
            return service.isAccountEnabled(ClientProcess.getVuid(), account);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null both when no label exists and when the call fails.
     */
    public String getAccountLabel(Account account) {
        try {
            return service.getAccountLabel(ClientProcess.getVuid(), account);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

}
