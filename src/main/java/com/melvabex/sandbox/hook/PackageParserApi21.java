package com.melvabex.sandbox.hook;

/**
 * The parser for API 21: the hidden PackageParser has the same form there as from API 23.
 */
class PackageParserApi21 extends AppConfigHolder {

    PackageParserApi21(String apkPath, int flags) {
        super(apkPath, flags);
    }
}
