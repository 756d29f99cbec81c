/*
 * Creates a SessionsListenerHook for "media_session". The raw binder is first converted through
 * ISessionManager.Stub.asInterface.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;

import com.melvabex.sandbox.r.android.media.session.ISessionManager;

final class SessionsListenerHookFactory implements ServiceHooks.ServiceHandlerFactory {
    SessionsListenerHookFactory() {
    }

    @Override
    public final BaseServiceHook createHandler(Context context, IBinder iBinder) {
        return new SessionsListenerHook(context, ISessionManager.Stub.asInterface.invoke(iBinder));
    }
}
