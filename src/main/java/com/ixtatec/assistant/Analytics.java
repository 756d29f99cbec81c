/*
 * Sends named events with string parameters to two sinks, a tracker client and the Facebook
 * app-events logger, after init has configured both. The page timer and the activity timer each
 * keep one shared map. A start call overwrites that map, and the matching end call logs the stored
 * start time together with the current time as an event. Errors are logged the same way. Nothing
 * is sent until init has run.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.melvabex.tracker.ext.TrackerClientExt;
import com.melvabex.tracker.ext.TrackerExt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Analytics {
    private static TrackerClientExt trackerClient = TrackerExt.newTrackerClientExt();

    private static AppEventsLogger facebookLogger;

    /**
     * Guards logEvent, which drops every event without notice before init.
     */
    private static boolean initialized = false;

    /**
     * Reads TRACKER_ID and FACEBOOK_ID from config, and a missing key passes null on to the SDKs.
     * It sets initialized only after both sinks are ready.
     */
    public final static void init(Context context, Map<String, String> config){
        String trackerId = config.get("TRACKER_ID");
        String facebookAppId = config.get("FACEBOOK_ID");

        // Tracker
        trackerClient.initialize(context, trackerId);
        trackerClient.injectUrl("http://events.tracker.example/events");
        trackerClient.injectDbHelper("com.melvabex.tracker.db");

        // facebook
        com.facebook.FacebookSdk.setApplicationId(facebookAppId);
        com.facebook.FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp(context);
        facebookLogger = AppEventsLogger.newLogger(context);

        initialized = true;
    }

    /**
     * Holds only the latest started page, so a second start replaces the first.
     */
    private static HashMap<String, String> pageTimeParams = new HashMap<String, String>();
    public final static void startPageTimer(final String targetPage, final String targetParam){
        pageTimeParams.put("targetPage", targetPage);
        pageTimeParams.put("targetParam", targetParam);
        // Times are epoch milliseconds stored as strings, because the map values must be strings.
        long currentTime = System.currentTimeMillis();
        pageTimeParams.put("startTime", String.valueOf(currentTime));
    }

    /**
     * Needs startPageTimer to have run first, since the stored page name is dereferenced. It logs
     * only when the page names match, and it sends this call's targetParam rather than the stored
     * one.
     */
    public final static void endPageTimer(final String targetPage, final String targetParam){
        String targetPage_ = pageTimeParams.get("targetPage");
        String localStartTime = pageTimeParams.get("startTime");
        if (targetPage_.equals(targetPage)){
            long currentTime = System.currentTimeMillis();
            Map<String, String> record = new HashMap<String, String>();
            try {
                record.put("targetPage", targetPage);
                record.put("targetParam", targetParam);
                record.put("localStartTime", localStartTime);
                record.put("endTime", String.valueOf(currentTime));
            }catch(Exception ex){}
            logEvent("BOX_APP_ACTIVITY_TIME_EVENT", record);
        }
    }

    private static HashMap<String, String> activityTimeParams = new HashMap<String, String>();
    public final static void startActivityTimer(final String packageName, final String activityComponentName){
        activityTimeParams.put("packageName", packageName);
        activityTimeParams.put("activityComponentName", activityComponentName);
        long currentTime = System.currentTimeMillis();
        activityTimeParams.put("startTime", String.valueOf(currentTime));
    }

    /**
     * The shared map itself gains endTime and gameRecordPointType and is then logged, so those
     * keys stay in it after the call.
     */
    public final static void endActivityTimer(final String packageName, final String activityComponentName){
        String pkgName = activityTimeParams.get("packageName");
        // Only the package name must match.
        if (pkgName != null) {
            try {
                if (pkgName.equals(packageName)) {
                    long currentTime = System.currentTimeMillis();
                    activityTimeParams.put("endTime", String.valueOf(currentTime));
                    activityTimeParams.put("gameRecordPointType", "gameAppPageTime");
                    logEvent("ACTION_MOD_GAME_TIME", activityTimeParams);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stamps the error with the current time in milliseconds.
     */
    public final static void logError(final String pkgName, final String errorMsg){
        Map<String, String> params = new HashMap<String, String>();
        try{
            params.put("packageName", pkgName);
            params.put("errorTime", String.valueOf(System.currentTimeMillis()));
            params.put("errorMsg", errorMsg);
            params.put("gameRecordPointType", "gameAppError");
            logEvent("ACTION_MOD_GAME_ERROR", params);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The tracker gets params as JSON, the Facebook event gets them as a Bundle.
     */
    public final static void logEvent(final String event, final Map<String, String> params){
        if (initialized) {
            JSONObject content = toJson(params);
            trackerClient.logEvent(event, content);
            Bundle fbParams = new Bundle();
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    fbParams.putString(entry.getKey(), entry.getValue());
                }
            }
            // The same event name goes to both sinks, and an empty Bundle is sent when params are
            // null or empty.
            facebookLogger.logEvent(event, fbParams);
        }
    }

    /**
     * Null or empty params give an empty object. A key that fails to go in is printed and skipped.
     */
    private static JSONObject toJson(final Map<String, String> params){
       JSONObject result = new JSONObject();
        if (params != null && !params.isEmpty()){
            for (Map.Entry<String, String> entry : params.entrySet()){
                try{
                    result.put(entry.getKey().toString(), entry.getValue());
                }catch(JSONException ex){
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

}
