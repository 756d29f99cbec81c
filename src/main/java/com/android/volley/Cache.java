package com.android.volley;

import com.facebook.share.model.AppInviteContent;

/**
 * Volley's response cache: a keyed store of AppInviteContent builders (its entries); the queue hands
 * the same instance to every dispatcher it starts.
 */
public interface Cache {
    void put(String str, AppInviteContent.Builder builder);

    AppInviteContent.Builder get(String str);

    void remove(String str);

    void initialize();
}
