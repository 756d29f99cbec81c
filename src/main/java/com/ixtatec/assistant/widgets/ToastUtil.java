package com.ixtatec.assistant.widgets;

import android.widget.Toast;

import com.ixtatec.assistant.sdk.BoxApplication;

/**
 * Shows short toasts through the application context.
 */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(int resId) {
        show(BoxApplication.getInstance().getString(resId));
    }

    public static void show(String text) {
        Toast.makeText(BoxApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
