/*
 * Converts JSON text into an instance of a given class with one shared Gson, returning null
 * instead of throwing when parsing fails.
 */
package com.ixtatec.assistant;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 主要进行json解析
 */
public final class JsonUtils {
    private static Gson gson = null;

    static {
        gson = new Gson();
    }

    public static <T> T fromJson(String jsonString, Class<T> cls) {
        T t = null;
        try {
            if (gson != null) {
                t = gson.fromJson(jsonString, cls);
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return t;
    }
}
