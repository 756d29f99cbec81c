/*
 * Stub activity that stands in for a sandboxed activity and relaunches the real one. On API 23 and
 * up, its constructor replaces the process ActivityThread's Instrumentation with
 * InstrumentationProxy, which empties any saved-state bundle before the real onCreate runs. Its
 * own onCreate then puts the original Instrumentation back and finishes at once. It then decodes
 * PendingIntentData from its launching intent and initializes ClientProcess. Depending on the
 * result, it either starts the target intent itself or starts the intent returned by the sandbox
 * service.
 */
package com.melvabex.sandbox.c.proxy;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.PendingIntentData;
import com.ixtatec.assistant.DebugLog;
import com.ixtatec.assistant.SandboxManager;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.r.android.app.ActivityThread;
import com.melvabex.sandbox.r.android.os.BaseBundle;
import com.melvabex.sandbox.r.android.os.BundleICS;

public class ActivityProxy extends Activity {
	/**
	 * The ten nested subclasses P0 to P9 add nothing; each only supplies another distinct activity
	 * class with the same behaviour.
	 */
	public static class P0 extends ActivityProxy {}
	public static class P1 extends ActivityProxy {}
	public static class P2 extends ActivityProxy {}
	public static class P3 extends ActivityProxy {}
	public static class P4 extends ActivityProxy {}
	public static class P5 extends ActivityProxy {}
	public static class P6 extends ActivityProxy {}
	public static class P7 extends ActivityProxy {}
	public static class P8 extends ActivityProxy {}
	public static class P9 extends ActivityProxy {}

	/**
	 * ActivityThread captured in the constructor; it stays null below API 23 or when reflection
	 * returns null, and onCreate then skips the restore.
	 */
	private Object activityThread = null;

	// Hook Instrumentation
	private InstrumentationProxy instrumentationProxy = null;
	/**
	 * Instrumentation that was installed before the swap, kept so onCreate can put it back.
	 */
	private Instrumentation baseInstrumentation = null;

	/**
	 * Runs when the activity object is created, before the framework calls callActivityOnCreate,
	 * so the wrapper is already in place for this activity's own creation.
	 */
	public ActivityProxy() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activityThread = ActivityThread.currentActivityThread.invoke();
			if (activityThread != null) {
				baseInstrumentation = ActivityThread.mInstrumentation.get(activityThread);
				if (instrumentationProxy == null) {
					instrumentationProxy = new InstrumentationProxy(baseInstrumentation);
					ActivityThread.mInstrumentation.set(activityThread, instrumentationProxy);
				}
			}
		}
	}

	/**
	 * Wrapper that only overrides the two callActivityOnCreate variants: it empties the icicle and
	 * then delegates to the saved base Instrumentation.
	 */
	static final class InstrumentationProxy extends Instrumentation {
		private Instrumentation base;

		public InstrumentationProxy(Instrumentation base) {
			this.base = base;
		}

		@Override
		public void callActivityOnCreate(Activity activity, Bundle icicle) {
			if (icicle != null) {
				resetParcelledData(icicle);
			}
			base.callActivityOnCreate(activity, icicle);
		}

		@Override
		public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (icicle != null) {
					resetParcelledData(icicle);
				}
				base.callActivityOnCreate(activity, icicle, persistentState);
			}
		}
	}

	/**
	 * Replaces the bundle's parcelled data with an empty parcel, dropping the saved state.
	 *
	 * @param icicle bundle to reset
	 **/
	private static void resetParcelledData(Bundle icicle) {
		// The new parcel holds a single zero int, which is read back as a count of zero entries,
		// so the bundle later unparcels as empty.
		Parcel parcel = Parcel.obtain();
		parcel.writeInt(0);
		parcel.setDataPosition(0);

		// BaseBundle is tried first and BundleICS is the fallback, whichever reflection class
		// resolved; the old parcel is recycled before it is replaced.
		if (BaseBundle.Class != null) {
			Parcel tmp = BaseBundle.mParcelledData.get(icicle);
			if (tmp != null) {
				tmp.recycle();
			}
			BaseBundle.mParcelledData.set(icicle, parcel);
		} else if (BundleICS.Class != null) {
			Parcel tmp = BundleICS.mParcelledData.get(icicle);
			if (tmp != null) {
				tmp.recycle();
			}
			BundleICS.mParcelledData.set(icicle, parcel);
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		// Passing null rather than icicle stops the framework from restoring any saved view or
		// fragment state.
		super.onCreate(null);
		if (icicle != null) {
			resetParcelledData(icicle);
		}


		// Restore the original Instrumentation
		Object tmp = activityThread;
		// Restores the original Instrumentation only when all three values were captured, i.e.
		// only after a swap actually happened in the constructor.
		if (tmp != null && baseInstrumentation != null && instrumentationProxy != null) {
			ActivityThread.mInstrumentation.set(tmp, baseInstrumentation);
		}


		// The proxy always closes itself, whether or not a target is started below.
		finish();

		// A null result means no sandbox intent was attached, and the activity just finishes.
		PendingIntentData pdata = AppInviteContent.Builder.parseCallerIntent(getIntent());
		if (pdata != null) {
			// initProcess returns the initialized flag, so false means the sandbox registration
			// did not complete and the start is handed to the sandbox service instead.
			boolean exit = !ClientProcess.getInstance().initProcess(this, pdata.vuid, pdata.info.packageName, pdata.info.processName);
			if (exit) {
				/**
				 * Process could not be initialized: let the sandbox service start the activity.
				 */
				Intent intent2 = ClientProcess.sendStartActivity(this, pdata.vuid, pdata.intent);
				if (intent2 != null) {
					startActivity(intent2);
				}
			} else if (TextUtils.equals(pdata.info.processName, ClientProcess.getProcessName())
					&& pdata.vuid == ClientProcess.getVuid()) {
				/**
				 * Target belongs to this process: start it directly.
				 */
				SandboxManager.getInstance().hookHandlerCallback();
				startActivity(pdata.intent);
			} else {
				/**
				 * Otherwise hand the intent to the sandbox service.
				 */
				Intent intent2 = ClientProcess.sendStartActivity(this, pdata.vuid, pdata.intent);
				if (intent2 != null) {
					startActivity(intent2);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.debug();
	}
}
