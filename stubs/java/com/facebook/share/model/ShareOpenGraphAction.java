package com.facebook.share.model;

import android.os.Bundle;

import java.util.Set;

/**
 * Stand-in for the Facebook SDK's {@code ShareOpenGraphAction}: the action's properties by key.
 */
public final class ShareOpenGraphAction {
    private final Bundle properties;

    public ShareOpenGraphAction(Bundle properties) {
        this.properties = properties;
    }

    public Object get(String key) {
        return properties.get(key);
    }

    public String getString(String key) {
        return properties.getString(key);
    }

    public Set<String> keySet() {
        return properties.keySet();
    }
}
