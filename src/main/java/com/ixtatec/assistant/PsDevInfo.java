package com.ixtatec.assistant;

import org.json.JSONObject;

/**
 * Holds no data. toString always prints every field as null.
 */
public final class PsDevInfo {
    public PsDevInfo() {
    }

    /**
     * Every field is null, and null keys are left out: an empty object.
     */
    public final JSONObject toJson() {
        return new JSONObject();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PsDevInfo{versionName='").append((String) null);
        sb.append('\'').append(", imei='").append((String) null);
        sb.append('\'').append(", androidAdId='").append((String) null);
        sb.append('\'').append(", androidId='").append((String) null);
        sb.append('\'').append(", mac='").append((String) null);
        sb.append('\'').append(", btMac='").append((String) null);
        sb.append('\'').append(", fbAid='").append((String) null);
        sb.append('\'').append('}');
        return sb.toString();
    }
}
