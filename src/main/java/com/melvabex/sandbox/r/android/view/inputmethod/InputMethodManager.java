package com.melvabex.sandbox.r.android.view.inputmethod;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.view.inputmethod.InputMethodManager}, reached by reflection. */
public class InputMethodManager {

    public static Class<?> Class = RefClass.load(InputMethodManager.class,
            "android.view.inputmethod.InputMethodManager");
    /**
     * Typed as IInterface, so any proxy stored here must implement it.
     */
    public static RefObject<android.os.IInterface> mService;
}
