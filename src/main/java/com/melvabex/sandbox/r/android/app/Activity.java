package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefBoolean;
import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefInt;
import com.melvabex.sandbox.r.RefObject;

/** Mirror of {@code android.app.Activity}, reached by reflection. */
public class Activity {

    public static Class<?> Class = RefClass.load(Activity.class, "android.app.Activity");
    public static RefObject<android.os.IBinder> mToken;
    public static RefObject<android.content.pm.ActivityInfo> mActivityInfo;
    public static RefObject<Object> mParent;
    public static RefBoolean mFinished;
    public static RefInt mResultCode;
    public static RefObject<android.content.Intent> mResultData;
}
