package com.facebook.internal;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's {@code DialogPresenter.ParameterProvider} (top-level here): the
 * arguments of a native dialog, in the new and the legacy form.
 */
public interface ParameterProvider {
    Bundle getParameters();

    Bundle getLegacyParameters();
}
