package com.melvabex.sandbox.r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.IInterface;
import com.melvabex.sandbox.r.android.app.ActivityManagerNative;
import com.melvabex.sandbox.r.android.app.ActivityThread;
import com.melvabex.sandbox.r.android.app.ContextImpl;
import com.melvabex.sandbox.r.android.app.LoadedApk;
import com.melvabex.sandbox.r.android.content.ClipboardManager;
import com.melvabex.sandbox.r.android.os.storage.IMountService;
import com.melvabex.sandbox.r.android.util.Singleton;
import com.melvabex.sandbox.r.com.android.internal.policy.PhoneWindow;
import com.melvabex.sandbox.r.com.android.internal.telephony.PhoneConstantsMtk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mirrors reach the SDK 35 framework, and what SDK 35 lacks resolves to null without throwing. */
@RunWith(RobolectricTestRunner.class)
public class MirrorTest {

    @Test
    public void mirrorsReadTheRunningFramework() {
        Application app = RuntimeEnvironment.getApplication();
        Object activityThread = ActivityThread.currentActivityThread.invoke();
        assertSame(app, ActivityThread.mInitialApplication.get(activityThread));
        Context impl = ContextImpl.getImpl.invoke(app);
        ApplicationInfo info = LoadedApk.mApplicationInfo.get(ContextImpl.mPackageInfo.get(impl));
        assertEquals(app.getPackageName(), info.packageName);
    }

    @Test
    public void whatSdk35LacksIsNullAndDoesNothing() {
        assertNull(IMountService.Class);
        assertNull(IMountService.Stub.asInterface.invoke((IBinder) null));
        assertNull(PhoneConstantsMtk.Class);
        assertEquals(0, PhoneConstantsMtk.GEMINI_SIM_NUM.get());
        assertNull(ClipboardManager.getService.invoke());
        IInterface am = ActivityManagerNative.getDefault.invoke();
        Object gDefault = ActivityManagerNative.gDefault.get();
        assertNull(gDefault);
        Singleton.mInstance.set(gDefault, am);
        ClipboardManager.sService.set(am);
        assertNull(ClipboardManager.sService.get());
        // static final on SDK 35: the write is dropped
        PhoneWindow.WindowManagerHolder.sWindowManager.set(am);
    }
}
