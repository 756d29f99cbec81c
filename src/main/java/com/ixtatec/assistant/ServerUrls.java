package com.ixtatec.assistant;

import android.os.Environment;

import java.io.File;

public final class ServerUrls {

    public static String baseUrl = null;

    /** Where AdRequesterImpl posts its ad requests. */
    public static String adOffersUrl = "https://sdk.lbesecapi.com/v1/aff_getad";

    static {
        // Checked once when the class loads. Adding or removing the file later changes nothing
        // until the process restarts.
        File debugFlag = new File(Environment.getExternalStorageDirectory(), "ggtest");
        if (debugFlag.exists()){
            baseUrl = "https://api.service.example:444";
        }else {
            baseUrl = "https://api.service.example:443";
        }
        // The system property "assistant.server" (e.g. http://127.0.0.1:8080) points both URLs at a replacement server.
        String server = System.getProperty("assistant.server");
        if (server != null) {
            baseUrl = server;
            adOffersUrl = server + "/v1/aff_getad";
        }
    }
}
