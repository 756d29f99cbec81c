package com.facebook.internal;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's dialog {@code ParameterProvider} (obfuscated name
 * {@code internal.e}): the arguments of a native dialog, in the new and the legacy form.
 */
public interface e {
    Bundle a();

    Bundle b();
}
