package com.melvabex.fusionads.formats;

/**
 * Kind of creative a FusionAd carries.
 */
public enum AdType {
    AppInstall,
    Content
}
