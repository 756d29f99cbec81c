/*
 * Each forwarding method follows the same order: take the token from Binder.clearCallingIdentity,
 * then call the same-named method on the delegate installed by setDelegate if one is set, then
 * pass the token back to Binder.restoreCallingIdentity. The delegate field is the only state, and
 * until setDelegate runs every call does nothing beyond swapping the identity. Methods that return
 * a value restore the identity in a finally block, so the original identity comes back even when
 * the delegate throws.
 */
package com.melvabex.sandbox.s.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;

import java.util.Map;

/**
 * Runs each ProcessEventListener call with the binder calling identity cleared, so the delegate
 * acts as this process rather than the remote caller. Without a delegate every call does nothing
 * and returns 0, "" or false.
 */
public final class CallingIdentityProxy implements ProcessEventListener {
	
	/**
	 * Receives every forwarded call. It is null until setDelegate runs, and a later setDelegate
	 * replaces it for all following calls.
	 */
	private ProcessEventListener delegate;

	@Override
	public final int getFlags(String packageName) {
		
		// The token holds the caller's uid and pid and must be passed back unchanged to
		// restoreCallingIdentity. While the identity is cleared, permission checks see this
		// process's own identity.
		long origId = Binder.clearCallingIdentity();
		try {
			return delegate == null ? 0 : delegate.getFlags(packageName);
		} finally {
			// This runs after the return expression has been evaluated, so the delegate call
			// finishes under the cleared identity before the caller's identity is put back.
			Binder.restoreCallingIdentity(origId);
		}
	}

	@Override
	public final void onEvent(int table, int userId, String key, String value) {
		long origId = Binder.clearCallingIdentity();
		if (delegate != null) {
			delegate.onEvent(table, userId, key, value);
		}
		// This restore pairs with the clear at the top of the method. Each void method below
		// repeats the same clear, forward, restore order.
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final void onInstallReferrer(int userId, ComponentName componentName, Intent intent) {
		long origId = Binder.clearCallingIdentity();
		if (delegate != null) {
			delegate.onInstallReferrer(userId, componentName, intent);
		}
		Binder.restoreCallingIdentity(origId);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final void report(int what, Map map) {
		long origId = Binder.clearCallingIdentity();
		if (delegate != null) {
			delegate.report(what, map);
		}
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final void onComponentStarted(ComponentName componentName) {
		long origId = Binder.clearCallingIdentity();
		if (delegate != null) {
			delegate.onComponentStarted(componentName);
		}
		Binder.restoreCallingIdentity(origId);
	}

	/**
	 * Installs or replaces the target. Passing null returns every method to its do-nothing
	 * default.
	 */
	public final void setDelegate(ProcessEventListener delegate){
		this.delegate = delegate;
	}

	@Override
	public final void onActivityEvent(String intentJson, boolean add) {
		long origId = Binder.clearCallingIdentity();
		if (delegate != null) {
			delegate.onActivityEvent(intentJson, add);
		}
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final boolean hasValue(int table, String key, String value) {
		long origId = Binder.clearCallingIdentity();
		try {
			// With no delegate this is false, so every lookup reads as a miss.
			return delegate == null ? false : delegate.hasValue(table, key, value);
		} finally {
			Binder.restoreCallingIdentity(origId);
		}
	}

	@Override
	public final void onComponentStopped(ComponentName componentName) {
		long origId = Binder.clearCallingIdentity();
		if (delegate != null) {
			delegate.onComponentStopped(componentName);
		}
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final void onPackageDied(String packageName) {
		long origId = Binder.clearCallingIdentity();
		if (delegate != null) {
			delegate.onPackageDied(packageName);
		}
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final String getStatus() {
		long origId = Binder.clearCallingIdentity();
		try {
			// Returns an empty string, not null, when no delegate is set.
			return delegate == null ? "" : delegate.getStatus();
		} finally {
			Binder.restoreCallingIdentity(origId);
		}
	}

	@Override
	public final void clearComponent(ComponentName name) {
		long origId = Binder.clearCallingIdentity();
		if (delegate != null) {
			delegate.clearComponent(name);
		}
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final void onPackageStarted(String key) {
		long origId = Binder.clearCallingIdentity();
		if (delegate != null) {
			delegate.onPackageStarted(key);
		}
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final int getState() {
		long origId = Binder.clearCallingIdentity();
		try {
			return delegate == null ? 0 : delegate.getState();
		} finally {
			Binder.restoreCallingIdentity(origId);
		}
	}

	@Override
	public final void onProcessStarted(String key) {
		long origId = Binder.clearCallingIdentity();
		if (delegate != null) {
			delegate.onProcessStarted(key);
		}
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final void reset() {
		long origId = Binder.clearCallingIdentity();
		if (delegate != null) {
			delegate.reset();
		}
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final void onPackageEvent(String filePath) {
		long origId = Binder.clearCallingIdentity();
		if (delegate != null) {
			delegate.onPackageEvent(filePath);
		}
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final void onProcessCrashed(String packageName, boolean isTop) {
		long origId = Binder.clearCallingIdentity();
		if (delegate != null) {
			delegate.onProcessCrashed(packageName, isTop);
		}
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final void onPackageLaunch(String value) {
		long origId = Binder.clearCallingIdentity();
		if (delegate != null) {
			delegate.onPackageLaunch(value);
		}
		Binder.restoreCallingIdentity(origId);
	}
}
