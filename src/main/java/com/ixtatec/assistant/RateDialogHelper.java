/*
 * Runs a two-step rating prompt and keeps its state in the app's default shared preferences.
 * showRateDialog shows the first question and stores the time it was shown under
 * showRateGuideTime, which isRateGuideDue compares against a one-day interval. Choosing the
 * positive answer opens showRateToGpDialog and sets the isSelected flag that isSelected reads.
 * Each button press, and each showing of the second dialog, logs an analytics event.
 */
package com.ixtatec.assistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.minecraft.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class RateDialogHelper {

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static long guideIntervalMillis = TimeUnit.DAYS
            .toMillis(1);

    public static void markSelected(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isSelected", true).apply();
    }

    public static boolean isSelected(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isSelected", false);
    }

    /**
     * With no stored time, the default 0 makes the difference the whole current epoch time, so the
     * first check is due; e.g. shown at T, a check at T plus 23 hours returns false and one at T
     * plus 24 hours returns true.
     */
    public static boolean isRateGuideDue(Context context) {
        long lastShowRateGuideTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("showRateGuideTime", 0L);
        return (System.currentTimeMillis() - lastShowRateGuideTime >= guideIntervalMillis);
    }

    public static void showRateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.er));
        builder.setPositiveButton(context.getResources().getString(R.string.ez),
                new DialogInterface.OnClickListener() {
                    // The first dialog closes before the second opens, and the selected flag is
                    // written whether or not the user then goes on to rate.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        showRateToGpDialog(context);
                        markSelected(context);
                        Map<String, String> extras = new HashMap<>();
                        extras.put("rateSelectDialog", "rateSelectDialog");
                        extras.put("rateSelectDialog", "YES");
                        Analytics.logEvent("action_rateus_dialog_click_item", extras);
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.eu),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        Map<String, String> extras = new HashMap<>();
                        extras.put("rateSelectDialog", "rateSelectDialog");
                        extras.put("rateSelectDialog", "NO");
                        Analytics.logEvent("action_rateus_dialog_click_item", extras);
                    }
                });
        builder.create().show();
        // The time is saved right after show() returns, whichever button is later pressed or
        // however the dialog closes, so isRateGuideDue stays false for the next day.
        long now = System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("showRateGuideTime", now).apply();
    }

    /**
     * Second step, offering to rate the app in the store; YES hands off to
     * AppInviteContent.Builder.rateApp, and both answers log the same click event as the first
     * dialog.
     */
    protected static void showRateToGpDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.el));
        builder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // rate to gp
                        AppInviteContent.Builder.rateApp(context);
                        Map<String, String> extras = new HashMap<>();
                        extras.put("rateSelectDialog", "rate_to_gp_dialog");
                        extras.put("rateSelectDialog", "YES");
                        Analytics.logEvent("action_rateus_dialog_click_item", extras);
                    }
                });
        builder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        Map<String, String> extras = new HashMap<>();
                        extras.put("rateSelectDialog", "rate_to_gp_dialog");
                        extras.put("rateSelectDialog", "NO");
                        Analytics.logEvent("action_rateus_dialog_click_item", extras);
                    }
                });
        builder.create().show();
        // The show event is logged once per call, after show() is called.
        Map<String, String> extras = new HashMap<>();
        extras.put("rateSelectDialog", "rate_to_gp_dialog");
        Analytics.logEvent("action_rateus_dialog_show", extras);
    }
}
