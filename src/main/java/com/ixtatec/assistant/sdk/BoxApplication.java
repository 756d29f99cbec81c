package com.ixtatec.assistant.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.Analytics;
import com.ixtatec.assistant.AppExitTracker;
import com.ixtatec.assistant.DeviceInfo;
import com.ixtatec.assistant.FusionAds;
import com.ixtatec.assistant.GlobalParams;
import com.ixtatec.assistant.ServerUrls;
import com.ixtatec.assistant.sdk.account.AccountManager2;
import com.melvabex.fusionads.adview.interstitial.ScreenActionReceiver;
import com.melvabex.sandbox.s.service.HostConfig;
import com.melvabex.sandbox.s.service.HostExtension;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: its instance is set in attachBaseContext, before any content provider is created.
 * It hosts the sandbox (a ":P&lt;n&gt;" process becomes a sandbox client) and, in the app's own process,
 * starts the session with the server, the analytics, the ads, the app-exit tracker and the screen-off receiver.
 */
public class BoxApplication extends Application implements HostConfig, HostExtension {
    private static BoxApplication instance;

    /** The analytics tracker's and Facebook's ids for this app (placeholders until the real ids are set). */
    private static final String TRACKER_ID = "minecraft-assistant";
    private static final String FACEBOOK_ID = "0";

    /** Version code of the bundled plugin once installed. */
    public static int installedVersionCode;

    public static long expireTime;

    public static long currentTime;

    public static BoxApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set first, because content providers can call getInstance before onCreate runs.
        instance = this;
        AppInviteContent.Builder.setApplication(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInviteContent.Builder.initPreferences(this);
        AppInviteContent.Builder.initProcessIndex(this);
        // A sandbox client process stops here. Only the app's own process starts the session,
        // analytics, ads and receivers.
        if (DeviceInfo.isValidSlot(AppInviteContent.Builder.getProcessIndex())) {
            return;
        }
        GlobalParams.setSessionInfo(ServerUrls.baseUrl, AppInviteContent.Builder.getAppInfoJson(this, "gp"),
                AppInviteContent.Builder.collectDeviceInfo(this));
        // A token is handed on only when one is stored. Otherwise none is set here.
        if (AccountManager2.getInstance().isLoggedIn()) {
            GlobalParams.setToken(AppInviteContent.Builder.getToken());
        }
        Map<String, String> analyticsConfig = new HashMap<>();
        analyticsConfig.put("TRACKER_ID", TRACKER_ID);
        analyticsConfig.put("FACEBOOK_ID", FACEBOOK_ID);
        Analytics.init(this, analyticsConfig);
        // init throws when run twice in one process, as a test host that creates the application again does
        if (FusionAds.getAppContext() == null) {
            FusionAds.init(this);
        }
        // Ad events go to the analytics that was set up just above.
        FusionAds.setConfig(Analytics::logEvent);
        registerActivityLifecycleCallbacks(new AppExitTracker<Object>() { });
        // Registered on the application, so it stays registered for as long as the process lives.
        registerReceiver(new ScreenActionReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    /** The sandbox user the game is installed for. */
    public int getUserId() {
        return 0;
    }

    @Override
    public String getHostPackageName() {
        return getPackageName();
    }

    /** The stub providers' authorities are "sandbox0".."sandbox4" (see the manifest). */
    @Override
    public String getProviderAuthorityPrefix() {
        return "sandbox";
    }

    @Override
    public String getHostProcessName() {
        // The process the manifest names for the application. The ":P<n>" client processes are
        // other processes.
        return getApplicationInfo().processName;
    }

    /** The sandbox reads the app's settings store, which may be before onCreate. */
    @Override
    public void prepare() {
        // onCreate calls initPreferences again, because the sandbox can call prepare first.
        AppInviteContent.Builder.initPreferences(this);
    }
}
