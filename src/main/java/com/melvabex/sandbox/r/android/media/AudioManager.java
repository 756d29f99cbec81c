package com.melvabex.sandbox.r.android.media;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;
import com.melvabex.sandbox.r.RefStaticObject;

/** Mirror of {@code android.media.AudioManager}, reached by reflection. */
public class AudioManager {

    public static Class<?> Class = RefClass.load(AudioManager.class, "android.media.AudioManager");
    /**
     * getService fills sService on its first call.
     */
    public static RefStaticMethod<Object> getService;
    /**
     * getService returns this static cache once it is set, so replacing it changes what every
     * later call gets.
     */
    public static RefStaticObject<android.os.IInterface> sService;
}
