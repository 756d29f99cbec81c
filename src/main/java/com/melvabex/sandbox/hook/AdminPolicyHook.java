package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import java.lang.reflect.Method;

public final class AdminPolicyHook extends BaseServiceHook {

	protected AdminPolicyHook(Context hostContext, IInterface original) {
		super(hostContext, original);
	}

	@Override
	protected final boolean isAvailable() {
		// every version
		return true;
	}

	@Override
	protected final void registerHandlers() {
		handlers.put("isAdminActive", new BooleanResultHandler());
		handlers.put("removeActiveAdmin", new RemoveAdminHandler());
		handlers.put("lockNow", new VoidResultHandler());
		handlers.put("setPasswordQuality", new VoidResultHandler());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			handlers.put("getTrustAgentConfiguration", new VoidResultHandler());
		}
		handlers.put("getPasswordQuality", new PasswordQualityHandler());
		handlers.put("getCameraDisabled", new BooleanResultHandler());
	}

	final class BooleanResultHandler extends MethodHook {
		@Override
		protected final boolean invoke(Object who, Method method, Object[] args, Context context) {
			setResult(false);
			return true;
		}
	}

	final class VoidResultHandler extends MethodHook {

		@Override
		protected final boolean invoke(Object who, Method method, Object[] args, Context context) {
			setResult(null);
			return true;
		}
	}

	final class PasswordQualityHandler extends MethodHook {

		@Override
		protected final boolean invoke(Object who, Method method, Object[] args, Context context) {
			setResult(0);
			return true;
		}
	}

	static final class RemoveAdminHandler extends MethodHook {

		@Override
		protected final boolean invoke(Object who, Method method, Object[] args, Context context) {
			setResult(null);
			return true;
		}

		@Override
		protected final Object invoke(Object who, Method method, Object[] args, Object result, Context context) {
			return super.invoke(who, method, args, result, context);
		}
	}
}
