package com.ixtatec.assistant;

import java.util.Map;

/**
 * Receives an event name and its string parameters.
 */
public interface AdEventCallback {
    void onEvent(String str, Map<String, String> map);
}
