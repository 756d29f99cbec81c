package com.melvabex.sdk.business.upgrade.bean;

/**
 * The server's upgrade info (/box/app/get_upgrade_info). Field names are the JSON keys.
 */
public class UpgradeInfo {
    /** The enforce value of an optional upgrade; any other value forces it. */
    public static final int UNFORCE = 0;

    /**
     * rc and msg have no getters; only data is read.
     */
    private int rc;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /** The latest version and where to get it. */
    public static class Data {
        private int latestVerCode;
        private String latestDes;
        private String gpMarketUrl;
        /**
         * Compare with UNFORCE: 0 lets the user skip the upgrade, and any other value makes it
         * forced.
         */
        private int enforce;

        public int getLatestVerCode() {
            return latestVerCode;
        }

        public String getLatestDes() {
            return latestDes;
        }

        public String getGpMarketUrl() {
            return gpMarketUrl;
        }

        public int getEnforce() {
            return enforce;
        }
    }
}
