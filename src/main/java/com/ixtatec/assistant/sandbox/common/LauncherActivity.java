/*
 * Shows a loading screen with an ad before a sandboxed package starts, then hands off the launch.
 * launchPackage is called from another activity. It resolves the package's launch activity in the
 * sandbox and either starts it directly or opens this screen, passing the user id, package name
 * and resolved ActivityInfo as extras. onCreate reads those extras, adopts the target's fullscreen
 * theme, arms a timeout and requests an ad. startLaunch then runs launchRunnable on a worker
 * thread. When the user returns here, onRestart shows a cached ad with an optional countdown, or
 * finishes.
 */
package com.ixtatec.assistant.sandbox.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.Analytics;
import com.ixtatec.assistant.ConfigPreferences;
import com.ixtatec.assistant.DeviceInfo;
import com.ixtatec.assistant.FusionAds;
import com.ixtatec.assistant.HostPackageManager;
import com.ixtatec.assistant.SandboxPackageManager;
import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.melvabex.fusionads.AdListener2;
import com.melvabex.fusionads.formats.FusionAd;
import com.melvabex.fusionads.formats.VNativeCommAdView;
import com.melvabex.sandbox.hook.VirtualPackageManager;
import com.melvabex.sandbox.r.com.android.internal.R_ALT;
import com.melvabex.sandbox.s.service.AltActivityManagerService;
import com.melvabex.sandbox.s.service.SandboxConfig;
import com.melvabex.sandbox.s.service.SandboxPackageService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LauncherActivity extends FragmentActivity implements Handler.Callback {
    /**
     * Created during construction on the main thread, so messages reach handleMessage on the main
     * looper; what 3 is the launch timeout, and launchRunnable also posts what 1 and 2 here.
     */
    Handler handler = new Handler(this);
    FrameLayout adContainer;
    ProgressBar progressBar;
    TextView skipButton;
    TextView loadingText;
    private PackageInfo packageInfo;
    private FrameLayout bannerContainer;
    private RelativeLayout overlayLayout;
    private Intent launchIntent = null;
    /**
     * Set once launchRunnable has started the target, so the next onRestart (the user coming back
     * to this screen) shows the follow-up ad once and then clears it.
     */
    private boolean needsAdReload = false;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                startLaunch();
                break;
        }
        return true;
    }

    private boolean launchStarted;

    /**
     * Can be reached from the timeout, the skip button, ad cancellation or an ad click; only the
     * first of them launches.
     */
    void startLaunch() {
        if (launchStarted) {
            return;
        }
        launchStarted = true;
        // Removing the pending timeout stops a what 3 from arriving later, though launchStarted
        // would also turn it away.
        handler.removeMessages(3);
        // Persists the set of package names that have passed through this screen; a missing stored
        // value starts an empty set, and a package already present is not written again.
        launchedPackages = ConfigPreferences.getInstance().getStringSetValue("launched_package_set");
        if (launchedPackages == null) {
            launchedPackages = new HashSet<>();
        }

        if (!launchedPackages.contains(packageName)) {
            launchedPackages.add(packageName);
            ConfigPreferences.getInstance().saveStringSet("launched_package_set", launchedPackages);
        }

        LauncherActivity activity = this;
        // The 500 ms delay comes before launchRunnable, which preloads and starts the package on a
        // new worker thread rather than on the main looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                new Thread(activity.launchRunnable).start();
            }
        }, 500);
    }

    private Set<String> launchedPackages;

    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            userId = intent.getIntExtra("com.melvabex.sandbox.uid", -1);
            packageName = intent.getStringExtra("com.melvabex.sandbox.package");
            activityInfo = intent.getParcelableExtra("com.melvabex.sandbox.activity_info");
            launchIntent = intent.getParcelableExtra("com.melvabex.sandbox.launchintent");
            // A negative uid, empty package name or missing ActivityInfo ends the screen at once;
            // launchPackage supplies those three extras but never launchintent, so launchIntent
            // stays null on that path.
            if (userId < 0 || TextUtils.isEmpty(packageName) || activityInfo == null) {
                finish();
                return;
            }

            packageInfo = AppInviteContent.Builder.getPackageInfoSafe(this, packageName);
            if (packageInfo != null) {
                AppInviteContent.Builder.getPackageLabel(packageInfo);
            }

            // Go fullscreen when the target activity's theme asks for it
            ComponentName c = new ComponentName(activityInfo.packageName, activityInfo.name);
            HostPackageManager pm = new HostPackageManager(this);
            // Resources are loaded for the target activity so that its theme resource id resolves
            // in its own package; the Window styleable and fullscreen index come from R_ALT
            // lookups.
            Resources appRes = pm.getResourcesForActivity(c);
            Resources.Theme mTheme = appRes.newTheme();
            mTheme.applyStyle(activityInfo.getThemeResource(), true);
            TypedArray windowA = mTheme.obtainStyledAttributes(R_ALT.styleable.Window.get());
            boolean fullscreen = windowA.getBoolean(R_ALT.styleable.Window_windowFullscreen.get(), false);
            // requestWindowFeature must be called before setContentView, which is why the theme
            // check runs before the layout is inflated.
            if (fullscreen) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            setContentView(R.layout.bh);
            adContainer = findViewById(R.id.fk);
            bannerContainer = findViewById(R.id.d8);
            overlayLayout = findViewById(R.id.d7);
            progressBar = findViewById(R.id.hg);
            loadingText = findViewById(R.id.he);
            try {
                // The loading text names the label of a fixed installed package; if that package
                // is absent the lookup throws and the layout's default text stays.
                PackageManager pm2 = getPackageManager();
                PackageInfo packageInfo = pm2.getPackageInfo("com.mojang.minecraftpe", 0);
                String labelString = pm2.getApplicationLabel(packageInfo.applicationInfo).toString();
                loadingText.setText(getString(R.string.ch, labelString));
            } catch (Exception ex) {

            }
            skipButton = findViewById(R.id.hf);
            LauncherActivity activity = this;
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startLaunch();
                }
            });
            // If neither an ad nor a tap arrives within 5000 ms, what 3 fires startLaunch; the ad
            // request itself is given 3000 ms.
            handler.sendEmptyMessageDelayed(3, 5000);
            Map<String, String> map = new HashMap<>();
            map.put("pid", "7");
            Analytics.logEvent("action_load_ad", map);
            // Requests a placement 7 ad; a cancelled load launches at once instead of waiting for
            // the timeout.
            FusionAds.loadAd(this, 7, 3000L, new AdListener2() {
                @Override
                public void onLoadCancelled() {
                    activity.handler.removeMessages(3);
                    activity.startLaunch();
                }

                @Override
                public void onAdLoaded(List<FusionAd> list) {
                    // An ad arriving cancels the timeout, so the launch then waits for an ad click
                    // or the skip button.
                    if (list != null && !list.isEmpty() && list.get(0) != null) {
                        activity.handler.removeMessages(3);
                        // Only the first ad is rendered into adContainer; tapping it clears the
                        // container and launches, and the progress bar is swapped for the visible
                        // skip button.
                        FusionAds.renderNativeAd(activity, activity.adContainer, list.get(0)).setOnNativeAdListener(new VNativeCommAdView.NativeAdListener() {
                            @Override
                            public void onAdAction() {
                                if (activity.adContainer != null) {
                                    activity.adContainer.removeAllViews();
                                }
                                activity.startLaunch();
                            }
                        });
                        activity.progressBar.setVisibility(View.GONE);
                        activity.loadingText.setText(R.string.ci);
                        activity.skipButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while reading the theme, inflating the layout or requesting the ad
            // finishes the activity without launching.
            e.printStackTrace();
            finish();
        }
    }

    private ActivityInfo activityInfo;
    private int userId;
    /**
     * Runs on the worker thread started by startLaunch. For plugin packages the base APK's dex is
     * preloaded first; what 1 is queued 100 ms ahead and removed once preloading ends, then what 2
     * is sent, and handleMessage acts on neither.
     */
    private Runnable launchRunnable = new Runnable() {

        @Override
        public void run() {

            LauncherActivity activity = LauncherActivity.this;
            handler.sendEmptyMessageDelayed(1, 100);
            SandboxPackageService packageService = AltActivityManagerService.getInstance(LauncherActivity.this).getPackageManager();

            if (packageService.isPluginPackage(userId, packageName)) {
                String baseApk = SandboxPackageManager.getBaseApk(packageName);
                VirtualPackageManager.preloadDex(baseApk);
            }
            handler.removeMessages(1);
            handler.sendEmptyMessage(2);
            AltActivityManagerService activityService = AltActivityManagerService.getInstance(LauncherActivity.this);

            // An explicit launch intent from the extras is started as given; otherwise the sandbox
            // starts the package's own launch intent for userId.
            if (launchIntent != null) {
                activityService.startActivity(userId, launchIntent);
            } else {

                activityService.startLaunchIntent(userId, packageName);
            }
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Marks that a follow-up ad should show when the user returns, then logs a placement 3
            // load; onRestart later looks for cached placement 3 ads.
            needsAdReload = true;

            Map<String, String> map = new HashMap<>();
            map.put("pid", "3");
            Analytics.logEvent("action_load_ad", map);
            FusionAds.loadAd(activity);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Dropping a pending timeout keeps it from calling startLaunch after the screen is
            // destroyed.
            handler.removeMessages(3);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Nothing happens when the package has no host launch intent or the sandbox cannot resolve it;
     * a hidden package gets a toast and is not started.
     */
    public static void launchPackage(Activity mContext, int userId, String packageName) {
        AppInviteContent.Builder.updateFloatWindow(packageName);
        SandboxPackageService packageService = AltActivityManagerService.getInstance(mContext).getPackageManager();
        Intent intent = new HostPackageManager(mContext).getLaunchIntentForPackage(packageName);
        if (intent != null) {
            ResolveInfo rInfo = packageService.resolveActivity(userId, intent);
            if (rInfo != null) {
                AltActivityManagerService activityService = AltActivityManagerService.getInstance(mContext);
                SandboxPackageService packageService1 = activityService.getPackageManager();
                if (packageService1.isHiddenPackage(packageName)) {


                    Toast.makeText(mContext, "isLockedPackage:" + packageName, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The process name defaults to the package name; when the resolved activity is
                // known, it is built from that activity's processName and packageName by
                // DeviceInfo.joinIfRelative.
                String procName = packageName;
                if (rInfo != null && rInfo.activityInfo != null) {
                    procName = DeviceInfo.joinIfRelative(rInfo.activityInfo.processName, rInfo.activityInfo.packageName);
                }

                // A marked process for a package that SandboxConfig allows is started directly,
                // with no loading screen; a marked process whose package is not allowed goes
                // through the screen like an unmarked one.
                boolean processMarked = activityService.isProcessMarked(userId, packageName, procName);
                if (processMarked && !SandboxConfig.getInstance(mContext.getApplicationContext()).isPackageAllowed(userId, packageName)) {
                    processMarked = false;
                }
                if (!processMarked) {
                    if (rInfo != null && rInfo.activityInfo != null) {
                        // For an activity alias, targetActivity names the real activity, so that
                        // activity is resolved again; the new ActivityInfo is what the screen
                        // receives for its theme, and a null result launches nothing.
                        if (rInfo.activityInfo.targetActivity != null) {
                            ComponentName c = new ComponentName(rInfo.activityInfo.packageName, rInfo.activityInfo.targetActivity);
                            Intent targetIntent = new Intent().setComponent(c);
                            rInfo = packageService1.resolveActivity(userId, targetIntent);
                            if (intent.getComponent() != null) {
                                intent.setComponent(targetIntent.getComponent());
                            }
                        }
                        if (rInfo != null) {
                            // Only uid, package and ActivityInfo are passed, so the screen later
                            // starts the package through startLaunchIntent rather than a stored
                            // intent.
                            Intent lalaunchIntent = new Intent(mContext, LauncherActivity.class);
                            lalaunchIntent.putExtra("com.melvabex.sandbox.uid", userId);
                            lalaunchIntent.putExtra("com.melvabex.sandbox.package", packageName);
                            lalaunchIntent.putExtra("com.melvabex.sandbox.activity_info", rInfo.activityInfo);
                            mContext.startActivity(lalaunchIntent);
                            mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }

                } else {
                    // Direct path: notifies the activity service that the package is starting and
                    // starts its launch intent, with no ad screen.
                    AltActivityManagerService.notifyPackageStart(packageName);
                    activityService.startLaunchIntent(userId, packageName);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page timing covers only the time this screen is in the foreground, paired with
        // startPageTimer in onResume.
        Analytics.endPageTimer("LauncherActivity", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.startPageTimer("LauncherActivity", "");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // needsAdReload is true only after launchRunnable has run, that is, when the user comes
        // back from the launched package; with no cached placement 3 ad the screen just finishes.
        if (needsAdReload) {
            List<FusionAd> list = FusionAds.getCachedAds(3);
            if (list == null || list.isEmpty()) {
                finish();

            } else if (list.get(0) != null) {
                // The overlay shows the cached ad in bannerContainer, and tapping that ad finishes
                // this screen.
                overlayLayout.setVisibility(View.VISIBLE);
                TextView countdownTextView = findViewById(R.id.d9);
                // The countdown appears only when an expiry time is set and still lies ahead of
                // BoxApplication.currentTime.
                if (BoxApplication.expireTime > 0 && BoxApplication.expireTime - BoxApplication.currentTime > 0) {
                    Long leftDate = BoxApplication.expireTime - BoxApplication.currentTime;
                    Long mss = 1000L;
                    Long minutes = 60 * mss;
                    Long hour = 60 * minutes;
                    Long days = 24 * hour;
                    // Hours are not wrapped at 24; zero units are dropped and the rest padded to
                    // two digits. Example: 3,725,000 ms gives 1 h, the 125,000 ms remainder gives
                    // 2 m, then 5 s, so "01h02m05s"; exactly 3,600,000 ms gives just "01h".
                    Long diffHours = leftDate / hour;
                    Long diffMinutes = (leftDate - diffHours * hour) / minutes;
                    Long diffSeconds = (leftDate - diffHours * hour - diffMinutes * minutes) / mss;
                    StringBuffer buffer = new StringBuffer();
                    if (diffHours > 0) {
                        if (diffHours < 10) {
                            buffer.append("0");
                        }
                        buffer.append("" + diffHours + "h");
                    }

                    if (diffMinutes > 0) {
                        if (diffMinutes < 10) {
                            buffer.append("0");
                        }
                        buffer.append("" + diffMinutes + "m");
                    }


                    if (diffSeconds > 0) {
                        if (diffSeconds < 10) {
                            buffer.append("0");
                        }
                        buffer.append("" + diffSeconds + "s");
                    }
                    countdownTextView.setText(getString(R.string.cg, buffer.toString()));
                    countdownTextView.setVisibility(View.VISIBLE);
                }

                FusionAds.renderNativeAd(this, bannerContainer, list.get(0)).setOnNativeAdListener(new VNativeCommAdView.NativeAdListener() {
                    @Override
                    public void onAdAction() {
                        finish();
                    }
                });


            }
            // Cleared so that a later restart without a new launch does not show the ad again.
            needsAdReload = false;
        }

    }
}
