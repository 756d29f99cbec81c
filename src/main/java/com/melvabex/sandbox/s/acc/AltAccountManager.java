package com.melvabex.sandbox.s.acc;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melvabex.sandbox.s.service.BinderBridge;

/**
 * The sandbox account manager's binder interface, served by AccountService and called by the stub
 * processes through AccountManagerProxy. Every call names the sandbox user first.
 */
public interface AltAccountManager extends IInterface {
    String getUserData(int vuid, Account account, String key) throws RemoteException;

    void setUserData(int vuid, Account account, String key, String value) throws RemoteException;

    /**
     * Calls with an IAccountManagerResponse report through it, via onResult or onError, rather
     * than by return value.
     */
    void confirmCredentials(int vuid, IAccountManagerResponse response, Account account, Bundle options, boolean expectActivityLaunch) throws RemoteException;

    void getAuthToken(int vuid, IAccountManagerResponse response, Account account, String authTokenType) throws RemoteException;

    void getAuthTokenWithNotify(int vuid, IAccountManagerResponse response, Account account, String authTokenType, boolean notifyOnAuthFailure, Bundle options) throws RemoteException;

    void getAuthTokenWithOptions(int vuid, IAccountManagerResponse response, Account account, String authTokenType, boolean notifyOnAuthFailure, boolean expectActivityLaunch, Bundle options) throws RemoteException;

    void confirmAccount(int vuid, IAccountManagerResponse response, Account account, boolean expectActivityLaunch) throws RemoteException;

    void hasFeatures(int vuid, IAccountManagerResponse response, Account account, String[] features) throws RemoteException;

    void addAccount(int vuid, IAccountManagerResponse response, String accountType, String authTokenType) throws RemoteException;

    void addAccountWithOptions(int vuid, IAccountManagerResponse response, String accountType, String authTokenType, String[] features, boolean expectActivityLaunch, Bundle options) throws RemoteException;

    void confirmAuthenticator(int vuid, IAccountManagerResponse response, String accountType, boolean expectActivityLaunch) throws RemoteException;

    void getAccountsByFeatures(int vuid, IAccountManagerResponse response, String accountType, String[] features) throws RemoteException;

    void invalidateAuthToken(int vuid, String accountType, String authToken) throws RemoteException;

    boolean addAccountExplicitly(int vuid, Account account, String password, Bundle extras) throws RemoteException;

    boolean accountTypeExists(int vuid, String accountType) throws RemoteException;

    String getPassword(int vuid, Account account) throws RemoteException;

    String peekAuthToken(int vuid, Account account, String authTokenType) throws RemoteException;

    void setAuthToken(int vuid, Account account, String authTokenType, String authToken) throws RemoteException;

    AuthenticatorDescription[] getAuthenticatorTypes(int vuid) throws RemoteException;

    AccountWrapper[] getAccountWrappersByType(int vuid, String accountType) throws RemoteException;

    void setPassword(int vuid, Account account, String password) throws RemoteException;

    boolean isAccountPresent(int vuid, Account account) throws RemoteException;

    Account[] getAccountsByType(int vuid, String accountType) throws RemoteException;

    void removeAccount(int vuid, Account account) throws RemoteException;

    boolean isAccountEnabled(int vuid, Account account) throws RemoteException;

    String getAccountLabel(int vuid, Account account) throws RemoteException;

    /** Binder base of the server; asInterface gives the local object or a marshalling proxy. */
    abstract class AltAccountManagerStub extends Binder implements AltAccountManager {
        /**
         * Registers under AltAccountManager.class, the same class asInterface and onTransact pass
         * to BinderBridge. All three must name the same interface.
         */
        public AltAccountManagerStub() {
            BinderBridge.attach(this, AltAccountManager.class);
        }

        public static AltAccountManager asInterface(IBinder binder) {
            return BinderBridge.asInterface(binder, AltAccountManager.class);
        }

        @Override
        public IBinder asBinder() {
            // The server is its own binder.
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes BinderBridge leaves unhandled fall back to Binder's own onTransact, which
            // answers the standard transactions such as interface queries.
            return BinderBridge.onTransact(this, AltAccountManager.class, code, data, reply) || super.onTransact(code, data, reply, flags);
        }
    }
}
