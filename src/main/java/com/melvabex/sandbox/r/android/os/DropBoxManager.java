package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.os.DropBoxManager}, reached by reflection. */
public class DropBoxManager {

    public static Class<?> Class = RefClass.load(DropBoxManager.class, "android.os.DropBoxManager");
    /**
     * This is a per-instance service handle, so each DropBoxManager object holds its own.
     */
    public static RefObject<android.os.IInterface> mService;
}
