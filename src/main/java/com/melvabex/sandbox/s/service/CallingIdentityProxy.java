package com.melvabex.sandbox.s.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;

import java.util.Map;

/**
 * Runs each ProcessEventListener call with the binder calling identity cleared, so the delegate
 * acts as this process rather than the remote caller. setDelegate must be called before any other
 * method.
 */
public final class CallingIdentityProxy implements ProcessEventListener {
	
	private ProcessEventListener delegate;

	@Override
	public final int getPackageUid(String packageName) {
		
		// Methods that return a value restore the identity in finally. The void methods below
		// restore it only when the delegate returns normally, so an exception leaves the identity
		// cleared on this thread.
		long origId = Binder.clearCallingIdentity();
		try {
			return delegate.getPackageUid(packageName);
		} finally {
			Binder.restoreCallingIdentity(origId);
		}
	}

	@Override
	public final void putValue(int table, int userId, String key, String value) {
		long origId = Binder.clearCallingIdentity();
		delegate.putValue(table, userId, key, value);
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final void setComponentIntent(int userId, ComponentName componentName, Intent intent) {
		long origId = Binder.clearCallingIdentity();
		delegate.setComponentIntent(userId, componentName, intent);
		Binder.restoreCallingIdentity(origId);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final void setMap(int what, Map map) {
		long origId = Binder.clearCallingIdentity();
		delegate.setMap(what, map);
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final void enableComponent(ComponentName componentName) {
		long origId = Binder.clearCallingIdentity();
		delegate.enableComponent(componentName);
		Binder.restoreCallingIdentity(origId);
	}

	/**
	 * Not synchronized and not volatile, so a delegate set on one thread is not guaranteed to be
	 * visible to binder threads.
	 */
	public final void setDelegate(ProcessEventListener delegate){
		this.delegate = delegate;
	}

	@Override
	public final void setFlag(String intentJson, boolean add) {
		long origId = Binder.clearCallingIdentity();
		delegate.setFlag(intentJson, add);
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final boolean hasValue(int table, String key, String value) {
		long origId = Binder.clearCallingIdentity();
		try {
			return delegate.hasValue(table, key, value);
		} finally {
			Binder.restoreCallingIdentity(origId);
		}
	}

	@Override
	public final void disableComponent(ComponentName componentName) {
		long origId = Binder.clearCallingIdentity();
		delegate.disableComponent(componentName);
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final void removePackage(String packageName) {
		long origId = Binder.clearCallingIdentity();
		delegate.removePackage(packageName);
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final String getSerial() {
		long origId = Binder.clearCallingIdentity();
		try {
			return delegate.getSerial();
		} finally {
			Binder.restoreCallingIdentity(origId);
		}
	}

	@Override
	public final void clearComponent(ComponentName name) {
		long origId = Binder.clearCallingIdentity();
		delegate.clearComponent(name);
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final void clearKey(String key) {
		long origId = Binder.clearCallingIdentity();
		delegate.clearKey(key);
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final int getVersion() {
		long origId = Binder.clearCallingIdentity();
		try {
			return delegate.getVersion();
		} finally {
			Binder.restoreCallingIdentity(origId);
		}
	}

	@Override
	public final void removeValue(String key) {
		long origId = Binder.clearCallingIdentity();
		delegate.removeValue(key);
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final void reset() {
		long origId = Binder.clearCallingIdentity();
		delegate.reset();
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final void deleteFile(String filePath) {
		long origId = Binder.clearCallingIdentity();
		delegate.deleteFile(filePath);
		Binder.restoreCallingIdentity(origId);
	}

	@Override
	public final void restoreState(String value) {
		long origId = Binder.clearCallingIdentity();
		delegate.restoreState(value);
		Binder.restoreCallingIdentity(origId);
	}
}
