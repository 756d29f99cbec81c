package com.melvabex.sandbox.r.android.media;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.media.IAudioService}, reached by reflection. */
public class IAudioService {

    public static Class<?> Class = RefClass.load(IAudioService.class, "android.media.IAudioService");

    /** Mirror of {@code android.media.IAudioService.Stub}. */
    public static class Stub {
        /**
         * Nested classes are named with '$', as Class.forName expects.
         */
        public static Class<?> Class = RefClass.load(Stub.class, "android.media.IAudioService$Stub");
        /**
         * Turns an IBinder into the audio service interface. A null binder gives null.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
