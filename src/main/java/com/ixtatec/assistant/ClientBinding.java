/*
 * Holds a user id, a client callback and a binder token together in one mutable record set by its
 * constructor.
 */
package com.ixtatec.assistant;

import android.os.IBinder;

import com.melvabex.sandbox.core.client.ClientCallback;

public final class ClientBinding
{
        public ClientCallback callback;
        public int userId;
        public IBinder token;

        public ClientBinding(int userId,ClientCallback callback,IBinder token){
                this.userId = userId;
                this.callback = callback;
                this.token = token;
        }
}
