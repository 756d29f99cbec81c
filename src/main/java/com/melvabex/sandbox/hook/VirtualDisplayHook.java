package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import java.lang.reflect.Method;

public final class VirtualDisplayHook extends BaseServiceHook {

	protected VirtualDisplayHook(Context hostContext, IInterface original) {
		super(hostContext, original);
	}

	@Override
	protected final boolean isAvailable() {
		// every version
		return true;
	}

	@Override
	protected final void registerHandlers() {
		handlers.put("createVirtualDisplay", new CreateDisplayHandler());
	}

	/**
	 * Replaces the package name argument (index 2 from API 21 on, index 1 before) with the caller's package.
	 */
	static final class CreateDisplayHandler extends MethodHook {

		@Override
		protected final boolean invoke(Object who, Method method, Object[] args, Context context) {
			int nameStringPos = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 2 : 1;
			if (args != null && args.length > nameStringPos
					&& (args[nameStringPos] == null || args[nameStringPos] instanceof String)) {
				args[nameStringPos] = context.getPackageName();
			}

			return super.invoke(who, method, args, context);
		}
	}
}
