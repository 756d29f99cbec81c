package com.ixtatec.assistant.sdk.biz.resource.bean;

/**
 * The server's answer to a mod unlock (/box/commodity/unlock): rc 0 when unlocked. Field names are the JSON keys.
 */
public class BuyResultBean {
    /**
     * 0 means unlocked. Check it before reading data.
     */
    private int rc;
    private String msg;
    private Data data;

    public int getRc() {
        return rc;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /** The unlocked commodity, its new status and the coins left. */
    public static class Data {
        private String commodityId;
        private int status;
        private int coins;

        public String getCommodityId() {
            return commodityId;
        }

        public int getStatus() {
            return status;
        }

        public int getCoins() {
            return coins;
        }
    }
}
