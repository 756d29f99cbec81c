/*
 * Holds process-wide request settings that ApiClient reads on every call: a base URL, a token, and
 * caller and device objects.
 */
package com.ixtatec.assistant;

import org.json.JSONObject;

/**
 * 包含一些全局的公共参数
 */
public final class GlobalParams {
    public static String baseUrl = "";
    public static String token = "";
    public static JSONObject caller = null;
    public static JSONObject device = null;

    public static void setToken(String token) {
        GlobalParams.token = token;
    }

    /**
     * Needs to run before requests are sent, since baseUrl starts empty and every request URL is
     * baseUrl plus a path.
     */
    public static void setSessionInfo(String url, JSONObject jcaller, JSONObject jdevice) {
        baseUrl = url;
        caller = jcaller;
        device = jdevice;
    }
}
