package com.melvabex.sandbox.r.com.android.internal.view;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code com.android.internal.view.IInputMethodManager}, reached by reflection. */
public class IInputMethodManager {

    /**
     * Only the hidden class's name is given here; the static fields below have no initializer.
     */
    public static Class<?> Class = RefClass.load(IInputMethodManager.class,
            "com.android.internal.view.IInputMethodManager");

    /** Mirror of {@code com.android.internal.view.IInputMethodManager.Stub}. */
    public static class Stub {
        /**
         * The '$' form is the nested Stub's binary name, which lookup by name needs in place of a
         * dot.
         */
        public static Class<?> Class = RefClass.load(Stub.class,
                "com.android.internal.view.IInputMethodManager$Stub");
        /**
         * Stub.asInterface turns an IBinder into the interface object, typed here only as
         * IInterface.
         */
        public static RefStaticMethod<android.os.IInterface> asInterface;
    }
}
