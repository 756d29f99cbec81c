package com.facebook.share.model;

import android.os.Bundle;

import java.util.Set;

/**
 * Stand-in for the Facebook SDK's {@code ShareOpenGraphObject}: an object's properties by key.
 */
public final class ShareOpenGraphObject {
    private final Bundle properties;

    public ShareOpenGraphObject(Bundle properties) {
        this.properties = properties;
    }

    public Object get(String key) {
        return properties.get(key);
    }

    public Set<String> keySet() {
        return properties.keySet();
    }
}
