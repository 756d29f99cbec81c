package com.facebook.share.internal;

import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's {@code ShareInternalUtility}: the share helpers the code reaches.
 */
public final class ShareInternalUtility {
    private ShareInternalUtility() {
    }

    /** The image URLs of the shared photos. */
    public static List<String> getPhotoUrls(SharePhotoContent content, UUID callId) {
        List<String> urls = new ArrayList<>();
        if (content != null && content.getPhotos() != null) {
            for (SharePhoto photo : content.getPhotos()) {
                if (photo.getImageUrl() != null) {
                    urls.add(photo.getImageUrl().toString());
                }
            }
        }
        return urls;
    }

    /** The Open Graph action of the content as JSON. */
    public static JSONObject toJSONObjectForCall(UUID callId, ShareOpenGraphContent content) throws JSONException {
        ShareOpenGraphAction action = content.getAction();
        JSONObject json = new JSONObject();
        for (String key : action.keySet()) {
            Object value = action.get(key);
            json.put(key, value == null ? JSONObject.NULL : value);
        }
        return json;
    }
}
