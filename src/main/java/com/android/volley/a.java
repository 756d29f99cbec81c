package com.android.volley;

import com.facebook.share.model.AppInviteContent;

/**
 * Keyed store of AppInviteContent builders; the queue hands the same instance to every dispatcher
 * it starts.
 */
public interface a {
    void a(String str, AppInviteContent.Builder builder);

    AppInviteContent.Builder a(String str);

    void b(String str);

    void a();
}
