/*
 * Asks the server for a newer app version and, when one applies, prompts the user or opens the
 * store listing. checkUpgrade fetches the upgrade info on a new thread and passes it as message 1
 * to an UpgradeHandler on the main looper. The handler compares the latest version code with the
 * installed one and either calls showUpgradeDialog for an Activity context or opens the market
 * directly. A forced upgrade is offered on every check; an optional one is held back for 24 hours
 * after it was last shown, tracked by a timestamp-named folder under the cache directory.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.minecraft.R;
import com.melvabex.sandbox.plugin.FileUtils;
import com.melvabex.sdk.business.upgrade.bean.UpgradeInfo;

import java.io.File;
import java.lang.ref.WeakReference;

public class UpgradeChecker {

    public static void checkUpgrade(final Context context, final String packageName) {
        // The handler is built on the main looper before the thread starts, so handleMessage and
        // its dialog work run on the UI thread.
        final UpgradeChecker.UpgradeHandler handler = new UpgradeChecker.UpgradeHandler(context, packageName, Looper.getMainLooper());
        new Thread(new Runnable() {
            public final void run() {
                UpgradeInfo info = null;
                String response = ApiClient.postJson("/box/app/get_upgrade_info", null);
                if (!TextUtils.isEmpty(response)) {
                    info = JsonUtils.fromJson(response, UpgradeInfo.class);
                }
                // An empty response or a null parse result sends no message, so nothing is shown.
                if (info != null) {
                    Message msg = handler.obtainMessage(1, info);
                    msg.sendToTarget();
                }

            }
        }).start();
    }

    public static void showUpgradeDialog(final Context context, final String message, final String gpMarketUrl, final int enforce) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alert;
        builder.setMessage(message);

        final DialogInterface.OnClickListener openMarket = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listing is chosen by the id query parameter of gpMarketUrl, e.g. a URL
                // ending in ?id=abc opens listing abc.
                AppInviteContent.Builder.openMarket(context, Uri.parse(gpMarketUrl).getQueryParameter("id"), "");
                // Only an optional upgrade closes on the positive button. A forced one stays open
                // after the market link is opened: its button calls this from its own handler
                // (set after show), which the dialog does not follow with a dismiss.
                if (UpgradeInfo.UNFORCE == enforce) {
                    dialog.dismiss();
                }
            }
        };
        builder.setPositiveButton(R.string.f0, openMarket);
        if (UpgradeInfo.UNFORCE == enforce) {
            builder.setNegativeButton(R.string.e6, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            builder.setCancelable(false);
        } else {
            builder.setCancelable(false);
            alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
        }
        // The dialog is only shown for a live Activity; otherwise the method returns before
        // showing or recording anything.
        if (null == context || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        alert.show();
        if (UpgradeInfo.UNFORCE != enforce) {
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMarket.onClick(alert, DialogInterface.BUTTON_POSITIVE);
                }
            });
        }
        // Only an optional upgrade records its show time: the cache folder is passed to
        // FileUtils.rm, then a subfolder named by the current millis is created for
        // wasUpgradeShownToday to read back.
        if (UpgradeInfo.UNFORCE == enforce) {
            File file = new File(context.getCacheDir(), UpgradeChecker.class.getSimpleName());
            FileUtils.rm(file);
            File cacheFile = new File(file, String.valueOf(System.currentTimeMillis()));
            cacheFile.mkdirs();
        }
    }

    /**
     * True when the first entry in the cache folder has a numeric name within 86,400,000 ms of
     * now; e.g. a folder named 1000 checked at 86,401,000 still gives true, one millisecond later
     * gives false. A missing folder, no entries or a non-numeric name give false.
     */
    private static boolean wasUpgradeShownToday(Context context) {
        boolean ret = false;
        File file = new File(context.getCacheDir(), UpgradeChecker.class.getSimpleName());
        if (file.exists()) {
            File[] subFiles = file.listFiles();
            if (subFiles != null && subFiles.length > 0) {
                File first = subFiles[0];
                if (first != null) {
                    String checkTime = first.getName();
                    if (!TextUtils.isEmpty(checkTime)) {
                        try {
                            long checkTimeMillis = Long.valueOf(checkTime);
                            long interval = System.currentTimeMillis() - checkTimeMillis;
                            ret = interval <= 24 * 60 * 60 * 1000;
                        } catch (Exception e) {
                            ret = false;
                        }
                    }
                }
            }
        }
        return ret;
    }

    static final class UpgradeHandler extends Handler {
        private String packageName;
        /**
         * Held weakly so a pending message does not keep the Context alive; if it has been
         * collected, the message is dropped.
         */
        private WeakReference<Context> contextRef;

        public UpgradeHandler(Context context, String packageName, Looper looper) {
            super(looper);
            this.packageName = packageName;
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Context context = this.contextRef.get();
                    if (context != null) {
                        boolean needShow = false;
                        UpgradeInfo info = (UpgradeInfo) msg.obj;
                        if (info != null && info.getData() != null) {
                            String gpMarketUrl = info.getData().getGpMarketUrl();
                            // Forced upgrades skip the 24-hour check; optional ones continue only
                            // when no recent show is recorded.
                            if (info.getData().getEnforce() != UpgradeInfo.UNFORCE || !UpgradeChecker.wasUpgradeShownToday(context)) {
                                int currentVersion = UpgradeChecker.getVersionCode(context, this.packageName);
                                // Strictly greater, so an equal version shows nothing; if
                                // getVersionCode fails and gives 0, any latest code above 0
                                // triggers the prompt.
                                if (info.getData().getLatestVerCode() > currentVersion) {
                                    needShow = true;
                                }

                                if (needShow) {
                                    // A non-Activity context cannot host a dialog, so the store
                                    // listing opens straight away and no 24-hour record is
                                    // written.
                                    if (context instanceof Activity) {
                                        UpgradeChecker.showUpgradeDialog(context, info.getData().getLatestDes(), gpMarketUrl, info.getData().getEnforce());
                                    } else {
                                        AppInviteContent.Builder.openMarket(context, Uri.parse(gpMarketUrl).getQueryParameter("id"), "");
                                    }
                                }

                            }
                        }
                    }
                    break;
            }

        }

    }

    /**
     * Returns 0 when the package lookup throws, e.g. for a package name that is not installed.
     */
    private static int getVersionCode(Context context, String packageName) {
        int ret = 0;
        try {
            ret = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception ignored) {
        }

        return ret;
    }

}
