package com.melvabex.sandbox.hook;

/**
 * The parser for API 22, and for API 21 when PackageParserApi21 cannot be built: the hidden
 * PackageParser has the same form there as from API 23.
 */
class PackageParserApi22 extends AppConfigHolder {

    PackageParserApi22(String apkPath, int flags) {
        super(apkPath, flags);
    }
}
