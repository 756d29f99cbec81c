package com.ixtatec.assistant;

import android.os.Environment;

import java.io.File;

public final class ServerUrls {

    public static String baseUrl = null;

    static {
        // Checked once when the class loads. Adding or removing the file later changes nothing
        // until the process restarts.
        File debugFlag = new File(Environment.getExternalStorageDirectory(), "ggtest");
        if (debugFlag.exists()){
            baseUrl = "https://api.service.example:444";
        }else {
            baseUrl = "https://api.service.example:443";
        }
    }
}
