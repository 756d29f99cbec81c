package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirror of {@code android.content.ClipboardManager}, reached by reflection. */
public class ClipboardManager {

    public static Class<?> Class = RefClass.load(ClipboardManager.class, "android.content.ClipboardManager");
    public static RefStaticMethod<android.os.IInterface> getService;
    /**
     * Both members are static, so neither one needs a ClipboardManager instance.
     */
    public static RefStaticObject<android.os.IInterface> sService;
}
