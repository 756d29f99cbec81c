package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefConstructor;

/** Mirror of {@code android.content.SyncInfo}, reached by reflection. */
public class SyncInfo {

    public static Class<?> Class = RefClass.load(SyncInfo.class, "android.content.SyncInfo");
    /**
     * The type is fully qualified because SyncInfo alone would name this holder.
     */
    public static RefConstructor<android.content.SyncInfo> ctor;
}
