package com.melvabex.sdk.business.iab.oversea.pay.Bean;

/**
 * The server's answer to order create (/box/iap/order/create): rc 0 and the order id. Field names are the JSON keys.
 */
public class OrderBean {
    private int rc;
    private String msg;
    /**
     * msg has no getter; callers read rc and then the order id in data.
     */
    private Data data;

    public int getRc() {
        return rc;
    }

    public Data getData() {
        return data;
    }

    /** The created order. */
    public static class Data {
        private String orderId;

        public String getOrderId() {
            return orderId;
        }
    }
}
