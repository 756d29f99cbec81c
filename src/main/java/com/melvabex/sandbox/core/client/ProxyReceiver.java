/*
 * BroadcastReceiver that forwards each broadcast to a target receiver created lazily by the
 * subclass and runs it under a context the subclass supplies. Its own PendingResult is handed to
 * the target, so the target's finish or goAsync acts on the original broadcast. If the context or
 * target cannot be created, the receiver marks itself finished and ignores every later broadcast.
 * A null result from transformIntent drops just that broadcast.
 */
package com.melvabex.sandbox.core.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtatec.assistant.DebugLog;

public abstract class ProxyReceiver extends BroadcastReceiver {

	/**
	 * Once true, it stays true; set only when createContext or createTarget returns null.
	 */
	private boolean finished = false;
	private BroadcastReceiver target = null;
	private Context hostContext = null;

	protected abstract BroadcastReceiver createTarget();

	/**
	 * The default passes the intent through unchanged; returning null skips delivery without
	 * setting finished.
	 */
	protected Intent transformIntent(Intent intent) {
		return intent;
	}

	protected abstract Context createContext();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (finished) {
			return;
		}

		if (hostContext == null) {
			hostContext = createContext();
		}

		if (hostContext == null) {
			finished = true;
			return;
		}

		if (target == null) {
			target = createTarget();
		}

		if (target == null) {
			finished = true;
			return;
		}

		final Intent targetIntent = transformIntent(intent);
		if (targetIntent == null) {
			return;
		}

		// Moves this receiver's pending result onto the target before the call, so the target's
		// finish or goAsync completes the real broadcast.
		PendingResult pendingResult = com.melvabex.sandbox.r.android.content.BroadcastReceiver.getPendingResult.invoke(
				this);
		com.melvabex.sandbox.r.android.content.BroadcastReceiver.setPendingResult.invoke(target, pendingResult);

		DebugLog.debug();
		target.onReceive(hostContext, targetIntent);
		PendingResult targetResult = com.melvabex.sandbox.r.android.content.BroadcastReceiver.getPendingResult.invoke(
				target);
		// goAsync clears the target's pending result. Clearing this receiver's result too keeps
		// the framework from finishing the broadcast when onReceive returns, while the target
		// still holds it.
		if (targetResult == null) {
			com.melvabex.sandbox.r.android.content.BroadcastReceiver.setPendingResult.invoke(this, new Object[]{null});
		}
	}
}
