/*
 * Per-process singleton that holds this process's sandbox identity and also acts as the
 * ClientCallback binder stub the sandbox service calls into. create() must run first, because
 * every static getter reads sInstance. Then one of two setups follows. attachToContext sets up the
 * core process with vuid and vpid of -1. initProcess registers a client process through the
 * sandbox content provider and applies the returned AltClientConfig, wiring the managers, hooks
 * and a death watch. Most callbacks go through checkInitialized and throw until one of those
 * setups has set initialized; setHttpProxy and exitProcess do not. The static send methods post
 * intents to the same provider URI and need no instance.
 */
package com.melvabex.sandbox.core.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.BuildFlags;
import com.ixtatec.assistant.DebugLog;
import com.ixtatec.assistant.SandboxManager;
import com.ixtatec.assistant.SandboxPackageManager;
import com.ixtatec.assistant.ActionFilter;
import com.ixtatec.assistant.SandboxServiceProvider;
import com.ixtatec.assistant.AccountManagerProxy;
import com.ixtatec.assistant.ContentSyncProxy;
import com.ixtatec.assistant.ServiceProxyManager;
import com.ixtatec.assistant.LoginFeatureConfig;
import com.melvabex.sandbox.hook.ServiceHooks;
import com.melvabex.sandbox.r.android.app.ActivityThread;
import com.melvabex.sandbox.r.android.ddm.DdmHandleAppName;
import com.melvabex.sandbox.r.android.ddm.DdmHandleAppNameJBMR1;
import com.melvabex.sandbox.r.android.net.ProxyJB;
import com.melvabex.sandbox.r.android.net.ProxyKK;
import com.melvabex.sandbox.r.android.net.ProxyLP;
import com.melvabex.sandbox.s.service.AltClientConfig;
import com.melvabex.sandbox.s.service.AltUser;
import com.melvabex.sandbox.s.service.PendingResultInfo;
import com.melvabex.sandbox.s.service.StyleCache;

import java.util.List;

/**
 * Most binder callbacks delegate straight to SandboxManager or ServiceProxyManager after the
 * initialization check.
 */
public final class ClientProcess extends ClientCallback.Stub {

	/**
	 * Set once the sandbox in this process is being shut down.
	 */
	private boolean exiting;
	private Context context;
	/**
	 * Defaults to true, and configure overwrites it; when false, configure calls
	 * ActionFilter.whitelistGooglePlay.
	 */
	private boolean supportsGms = true;
	/**
	 * Basic information about this space.
	 */
	private int vuid;
	/**
	 * Virtual Pid
	 */
	private int vpid;
	/**
	 * Only ever written through configure; initProcess passes the current value back unchanged, so
	 * it stays 0 there unless attachToContext has run and set it to -1.
	 */
	private int extraFlags;
	private String processName;
	private String hostedPackage;
	private String initPackage;
	private String corePackage;
	/**
	 * ActivityThread from current process.
	 */
	private Object activityThread;
	private AltUser altUser;
	/**
	 * Read and written under synchronized(this) in checkInitialized, initProcess and
	 * isInitialized; attachToContext writes it without the lock, relying on volatile for
	 * visibility.
	 */
	private volatile boolean initialized;

	/**
	 * Replaced on every create() call; getContext is the only getter that tolerates it being null.
	 */
	private static ClientProcess sInstance;

	private ClientProcess(int vpid) {
		this.vpid = vpid;
	}

	/**
	 * Registered on the altActivityManager binder in initProcess, so the whole process exits with
	 * status 0 as soon as that remote side dies.
	 */
	static final class DeathWatcher implements IBinder.DeathRecipient {

		@Override
		public void binderDied() {
			DebugLog.info();
			System.exit(0);
		}
	}


	/**
	 * Send Intent to start Activity
	 * @param context caller context
	 * @param userId vuid
	 * @param intent realIntent
	 * @return targetIntent
	 */
	public static Intent sendStartActivity(
			Context context,
			int userId,
			Intent intent
	) {
		Uri uri = Uri.parse("content://" + BuildFlags.sandboxName);
		Bundle input = new Bundle();
		input.putInt("vuid", userId);
		input.putParcelable("intent", intent);
		Bundle output = AppInviteContent.Builder.callProvider(context, uri, "_sandbox_|_start_activity_", input);
		if (output != null) {
			// Uses this app's class loader so that the returned Parcelable intent, and any extras
			// inside it, can be unparcelled; a null reply yields null.
			output.setClassLoader(context.getClassLoader());
			return output.getParcelable("intent");
		}
		return null;
	}

	/**
	 * Send Intent to start Service
	 * @param context caller context
	 * @param userId vuid
	 * @param intent realIntent
	 */
	public static void sendStartService(
			Context context,
			int userId,
			Intent intent
	) {
		Uri uri = Uri.parse("content://" + BuildFlags.sandboxName);
		Bundle input = new Bundle();
		input.putInt("vuid", userId);
		input.putParcelable("intent", intent);
		// The provider reply is discarded, so callers get no signal of success.
		AppInviteContent.Builder.callProvider(context, uri, "_sandbox_|_start_service_", input);
	}

	/**
	 * create for client process
	 */
	public static ClientProcess create(int vpid) {
		sInstance = new ClientProcess(vpid);
		// A negative vpid leaves activityThread null, so getActivityThread returns null for that
		// instance.
		if (vpid >= 0) {
			sInstance.activityThread = ActivityThread.currentActivityThread.invoke();
		}
		return sInstance;
	}

	/**
	 * Stores the identity fields and, for vuid 0 or above, renames the process through argv0 and
	 * the DDM app name. The core process passes vuid -1 and so keeps its name.
	 */
	private void configure(
			int vuid,
			int vpid,
			int flags,
			String processName,
			String hostApp,
			String injectApp,
			boolean supportGms
	) {
		this.vuid = vuid;
		this.vpid = vpid;
		this.extraFlags = flags;
		this.processName = processName;
		this.hostedPackage = hostApp;
		this.initPackage = injectApp;
		this.supportsGms = supportGms;

		if (vuid >= 0) {
			com.melvabex.sandbox.r.android.os.Process.setArgV0.invoke(processName);
			// API 17 and up use the two-argument setAppName with user id 0; older versions take
			// only the name.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				DdmHandleAppNameJBMR1.setAppName.invoke(processName, 0);
			} else {
				DdmHandleAppName.setAppName.invoke(processName);
			}
		}
		if (!supportGms) {
			ActionFilter.whitelistGooglePlay();
		}
	}

	public static ClientProcess getInstance() {
		return sInstance;
	}

	/**
	 * Like the other static getters below, this dereferences sInstance directly, so it must only
	 * run after create().
	 */
	public static int getVuid() {
		return sInstance.vuid;
	}

	public static int getVpid() {
		return sInstance.vpid;
	}

	public static int getExtraFlags() {
		return sInstance.extraFlags;
	}

	public static String getProcessName() {
		return sInstance.processName;
	}

	public static String getHostedPackage() {
		return sInstance.hostedPackage;
	}

	public static String getInitPackage() {
		return sInstance.initPackage;
	}

	public static boolean isExiting() {
		return sInstance.exiting;
	}

	public static AltUser getAltUser() {
		return sInstance.altUser;
	}

	public static Object getActivityThread() {
		return sInstance.activityThread;
	}

	public static boolean isSupportsGms() {
		return sInstance.supportsGms;
	}

	public static String getCorePackage() {
		return sInstance.corePackage;
	}

	public static Context getContext() {
		if (sInstance == null) {
			return null;
		} else {
			return sInstance.context;
		}
	}

	/**
	 * <p>check if initialized.</p>
	 */
	private void checkInitialized() {
		synchronized (this) {
			if (!initialized) {
				throw new RuntimeException("Alt Process not initialized!");
			}
		}
	}

	/**
	 * close all component in current sandbox.
	 */
	@Override
	public final int scheduleExit() {
		checkInitialized();
		DebugLog.info();
		exiting = true;
		ServiceProxyManager.getInstance().stopSelfService();
		return 0;
	}

	@Override
	public final int queryServiceState(String service) {
		checkInitialized();
		// Returns ServiceProxyManager's destroy count for the given service name.
		return ServiceProxyManager.getInstance().getDestroyCount(service);
	}

	@Override
	public final IBinder acquireProvider(ProviderInfo providerInfo) {
		checkInitialized();
		return SandboxManager.getInstance().getProviderBinder(providerInfo);
	}

	/**
	 * Delivers a broadcast to the given receiver component.
	 */
	@Override
	public final void scheduleReceiver(ComponentName component, PendingResultInfo resultInfo, Intent intent) {
		checkInitialized();
		SandboxManager.getInstance().dispatchReceiver(component, resultInfo, intent);
	}

	/**
	 * init alt environment in core process
	 */
	public final void attachToContext(Context context) {
		// Core-process setup: vuid, vpid and flags are all -1, and the process name and hosted
		// package are both this app's package, so configure skips the process rename.
		this.context = context;
		this.corePackage = context.getPackageName();
		configure(-1, -1, -1, context.getPackageName(), context.getPackageName(), null, true);
		StyleCache.init(context.getApplicationContext());
		// Activity manager hooks are installed only on API 21 and up; initialized is set last,
		// after all steps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ServiceHooks.hookActivityManager(context);
		}
		initialized = true;
	}

	@Override
	public final void releaseBinder(IBinder token) {
		checkInitialized();
		SandboxManager.getInstance().postFinishActivity(token);
	}

	@Override
	public final void onUnbind(ClientCallback resultCallback, IBinder service) {
		checkInitialized();
		ServiceProxyManager.getInstance().removeClientBinding(resultCallback, service);
	}

	@Override
	public final void onBind(
			ClientCallback resultCallback,
			IBinder service,
			ComponentName component
	) {
		checkInitialized();
		ServiceProxyManager.getInstance().addClientBinding(component, resultCallback, service);
	}

	@Override
	public final void bindSandboxService(String token, IBinder binder, Intent intent) {
		checkInitialized();
		SandboxManager.getInstance();
		// Hands the token, binder and intent to SandboxManager.deliverNewIntent.
		SandboxManager.deliverNewIntent(token, binder, intent);
	}

	@Override
	public final void setHttpProxy(String host, String port, String exclusionList, Uri pacFileUrl) {
		try {
			DebugLog.verbose();
			// Picks the reflected setter by API level: up to 18 uses three arguments, 19 adds an
			// empty PAC string, and everything newer, including 20, passes pacFileUrl.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				ProxyJB.setHttpProxySystemProperty.invoke(host, port, exclusionList);
			} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
				ProxyKK.setHttpProxySystemProperty.invoke(host, port, exclusionList, "");
			} else {
				ProxyLP.setHttpProxySystemProperty.invoke(host, port, exclusionList, pacFileUrl);
			}

			new StringBuilder().append("<setHttpProxy> system host is ").append(System.getProperty("http.proxyHost"));
			DebugLog.verbose();
		} catch (Exception e) {
			// Any reflection failure is swallowed and only logged, leaving the process proxy
			// properties as they were.
			DebugLog.warn();
		}
	}

	@Override
	public final boolean stopServiceToken(ComponentName component, int flags) {
		checkInitialized();
		// Returns ServiceProxyManager's scheduleDestroy result for the component and flags.
		return ServiceProxyManager.getInstance().scheduleDestroy(component, flags);
	}

	/**
	 * Registers this process with the sandbox service and installs the client environment.
	 */
	public final boolean initProcess(
			Context context,
			int vuid,
			String packageName,
			String processName
	) {
		// The whole registration runs under the lock, so concurrent callers trigger at most one
		// provider call; later callers just read the flag.
		synchronized (this) {
			if (!initialized) {
				AltClientConfig clientConfig = null;
				Uri uri = Uri.parse("content://" + BuildFlags.sandboxName);
				Bundle input = new Bundle();
				// vpid is always sent; vuid, process name and package name are sent only when vuid
				// is 0 or above and both names are non-null.
				input.putInt("vpid", this.vpid);
				if (vuid >= 0 && processName != null && packageName != null) {
					input.putInt("vuid", vuid);
					input.putString("process_name", processName);
					input.putString("package_name", packageName);
				}
				// Sends the real pid together with this binder, so the sandbox service can call
				// back into this process.
				input.putParcelable("info", new AltClientInfo(android.os.Process.myPid(), sInstance));
				Bundle output = AppInviteContent.Builder.callProvider(context, uri, "_sandbox_|_initprocess_", input);
				if (output != null) {
					output.setClassLoader(context.getClassLoader());
					int errCode = output.getInt("err_code", 0);
					// An err_code of -1 ends the process. A missing reply or a missing config
					// leaves initialized false, so the caller gets false and can fall back to
					// sendStartActivity.
					if (errCode == -1) {
						System.exit(0);
					} else {
						clientConfig = (AltClientConfig) output.getParcelable("config");
					}
				}
				if (clientConfig != null) {
					try {
						if (clientConfig.capabilities != null) {
							SandboxPackageManager.setCapabilities(clientConfig.capabilities);
						}
						TextUtils.equals(clientConfig.hostedPackage, clientConfig.corePackage);
						this.corePackage = clientConfig.corePackage;
						this.context = context;
						this.altUser = clientConfig.altUser;
						AppInviteContent.Builder.acquireProviderClientWithRetry(context, BuildFlags.sandboxName);
						// configure runs before SandboxManager and the other managers are
						// initialized, so process name and vuid are already set when they start.
						configure(
								clientConfig.vuid,
								clientConfig.vpid,
								this.extraFlags,
								clientConfig.processName,
								clientConfig.hostedPackage,
								clientConfig.initPackage,
								clientConfig.isSupportGms
						);
						SandboxManager.init(context, clientConfig.altActivityManager);
						SandboxServiceProvider.getInstance().setServiceManager(clientConfig.altServiceManager);
						SandboxPackageManager.init(clientConfig.altPackageManager);
						ServiceProxyManager.init(context);
						AccountManagerProxy.init(clientConfig.altAccountManager);
						ContentSyncProxy.init(clientConfig.altContentService);
						ServiceHooks.installHooks(context);
						SandboxManager.getInstance().hookProviders(context);
						// Registered only after all managers and hooks are installed, so a death
						// before this point does not trigger DeathWatcher.
						clientConfig.altActivityManager.asBinder().linkToDeath(new DeathWatcher(), 0);
						LoginFeatureConfig.installSelectorProvider();
					} catch (Exception e) {
						DebugLog.error();
					} finally {
						// Set even when a step above threw, so a partly configured process still
						// reports true and never retries registration.
						initialized = true;
					}
				}
			}
			return initialized;
		}
	}

	@Override
	public final boolean bindServiceIntent(
			IBinder token,
			Intent intent,
			Bundle optionsBundle
	) {
		checkInitialized();
		// Forwards to SandboxManager.startActivityFromBinder with the token, intent and options.
		return SandboxManager.getInstance().startActivityFromBinder(token, intent, optionsBundle);
	}

	@Override
	public final boolean bindServiceIntents(
			IBinder token,
			Intent[] intents,
			Bundle optionsBundle
	) {
		checkInitialized();
		// Plural form of the call above, forwarding the intent array to startActivitiesFromBinder.
		return SandboxManager.getInstance().startActivitiesFromBinder(token, intents, optionsBundle);
	}

	@Override
	public final void exitProcess() {
		// No initialization check, so this works even before setup.
		System.exit(0);
	}

	public final boolean isInitialized() {
		synchronized (this) {
			return initialized;
		}
	}

	@Override
	public final List getRunningServices() {
		checkInitialized();
		return ServiceProxyManager.getInstance().getRunningServices();
	}
}
