/*
 * Supplies a ResolveCallback; RedirectResolver asks for a fresh one for each redirect task.
 */
package com.melvabex.fusionads.ui;

public interface CallbackProvider {
    ResolveCallback getCallback();
}
