package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.RefBoolean;
import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefLong;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.content.SyncRequest}, reached by reflection. */
public class SyncRequest {

    public static Class<?> Class = RefClass.load(SyncRequest.class, "android.content.SyncRequest");
    public static RefObject<android.accounts.Account> mAccountToSync;
    public static RefObject<String> mAuthority;
    /**
     * This shares the name mExtras with Intent.mExtras but is read from a SyncRequest object.
     */
    public static RefObject<android.os.Bundle> mExtras;
    public static RefBoolean mIsPeriodic;
    public static RefLong mSyncRunTimeSecs;
}
