/*
 * Completes an account-manager request from a remote binder reply instead of running a task. A
 * subclass implements perform() to make the remote call, handing it the response stub.
 * ResponseCallback then stores the reply bundle, stores a mapped exception, cancels, or calls
 * perform() again on a retry. Completion of any kind makes FutureTask call done(), which posts the
 * caller's callback to its handler. getResult blocks and turns each failure into the exception
 * type the account-manager API declares.
 */
package com.melvabex.sandbox.s.acc;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountManagerResponse;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.ixtatec.assistant.DebugLog;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AccountFuture extends FutureTask implements AccountManagerFuture {
    private Handler handler;
    private AccountManagerCallback<Bundle> callback;
    public final int requestCode;
    public final IAccountManagerResponse response;

    public AccountFuture(int requestCode, Handler handler, AccountManagerCallback<Bundle> callback) {
        // The callable throws if it is ever run, so the future must be completed only through set,
        // setException or cancel.
        super(new Callable() {
            @Override
            public final Object call() throws Exception {
                throw new IllegalStateException("this should never be called");
            }
        });
        this.requestCode = requestCode;
        this.handler = handler;
        this.callback = callback;
        // One stub per future, so each remote reply completes exactly this instance.
        this.response = new AccountFuture.ResponseCallback();
    }


    /**
     * A RemoteException is stored rather than thrown; getResult later finds it as a cause that
     * matches none of the listed types and throws it wrapped in IllegalStateException.
     */
    public final AccountManagerFuture<Bundle> start() {
        try {
            this.perform();
        } catch (RemoteException exception) {
            this.setException(exception);
        }
        return this;
    }


    /**
     * FutureTask calls this after set, setException or cancel, so a non-null callback also needs a
     * non-null handler.
     */
    @Override
    protected void done() {
        if (this.callback != null) {
            Handler handler = this.handler;
            AccountManagerCallback<Bundle> callback = this.callback;
            handler.post(new CallbackRunnable(callback, this));
        }

    }

    @Override
    public Object getResult() throws OperationCanceledException, IOException, AuthenticatorException {
        return this.awaitResult(null, null);
    }

    @Override
    public Object getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
        return this.awaitResult(timeout, unit);
    }

    /**
     * A null timeout selects the untimed get, which waits until completion.
     */
    private Bundle awaitResult(Long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
        this.isDone();

        Bundle result;
        try {
            if (timeout == null) {
                result = (Bundle)this.get();
                return result;
            }

            result = (Bundle)this.get(timeout, unit);
            return result;
        } catch (CancellationException e) {
            throw new OperationCanceledException();
        } catch (TimeoutException e) {
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
            // Causes are unwrapped in this order. For example, onError code 6 stores an
            // UnsupportedOperationException, which surfaces here as AuthenticatorException; code 7
            // stores an IllegalArgumentException, which is rethrown unchanged as a
            // RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException)cause;
            }

            if (cause instanceof UnsupportedOperationException) {
                throw new AuthenticatorException(cause);
            }

            if (cause instanceof AuthenticatorException) {
                throw (AuthenticatorException)cause;
            }

            if (cause instanceof RuntimeException) {
                throw (RuntimeException)cause;
            }

            if (cause instanceof Error) {
                throw (Error)cause;
            }

            throw new IllegalStateException(cause);
        } finally {
            // This runs on every path, including success; cancel has no effect on a future that
            // has already completed.
            this.cancel(true);
        }

        // Reached only after a timeout or an interrupt, both of which the caller sees as
        // cancellation.
        throw new OperationCanceledException();
    }


    public abstract void perform() throws RemoteException;

    /**
     * A null bundle is logged but still stored, so getResult then returns null.
     */
    protected final void setResult(Bundle bundle) {
        if (bundle == null) {
                DebugLog.error();
        }
        super.set(bundle);
    }



    @Override
    protected void set(Object object) {
        this.setResult((Bundle)object);
    }


    final class ResponseCallback extends IAccountManagerResponse.Stub {
        private AccountFuture owner;

        private ResponseCallback() {
            this.owner = AccountFuture.this;
        }

        @Override
        public final void onResult(Bundle result) {
            result.getParcelable("intent");
            // On a retry the request is issued again with the same stub, and the future stays
            // pending until a later reply arrives.
            if (result.getBoolean("retry")) {
                try {
                    this.owner.perform();
                } catch (RemoteException e) {
                }
            } else {
                this.owner.setResult(result);
            }

        }

        @Override
        public final void onError(int code, String message) {
            // These codes cancel instead of failing, so getResult throws
            // OperationCanceledException.
            if (code == 4 || code == 100 || code == 101) {
                this.owner.cancel(true);
            } else {
                Object exception;
                if (code == 3) {
                    exception = new IOException(message);
                } else if (code == 6) {
                    exception = new UnsupportedOperationException(message);
                } else if (code == 5) {
                    exception = new AuthenticatorException(message);
                } else if (code == 7) {
                    exception = new IllegalArgumentException(message);
                } else {
                    // Any code that is not listed becomes an AuthenticatorException, the same as
                    // code 5.
                    exception = new AuthenticatorException(message);
                }

                this.owner.setException((Throwable)exception);
            }
        }

    }

    /** Runs the caller's callback with the finished future, on the caller's handler. */
    static final class CallbackRunnable implements Runnable {
        private final AccountManagerCallback<Bundle> callback;
        private final AccountManagerFuture future;

        CallbackRunnable(AccountManagerCallback<Bundle> callback, AccountManagerFuture future) {
            this.callback = callback;
            this.future = future;
        }

        @Override
        public void run() {
            callback.run(future);
        }
    }
}
