package com.melvabex.fusionads.ui;

/**
 * Callback the SDK hands every redirect task; it keeps the defaults of ResolveCallback, so URLs
 * are followed unchanged.
 */
public class DefaultResolveCallback extends ResolveCallback {
}
