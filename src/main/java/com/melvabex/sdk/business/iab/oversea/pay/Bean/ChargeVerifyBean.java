package com.melvabex.sdk.business.iab.oversea.pay.Bean;

/**
 * The server's account answer, for login (/box/account/login) and order verify (/box/iap/order/verify). Field names
 * are the JSON keys.
 */
public class ChargeVerifyBean {
    private int rc;
    private String msg;
    /**
     * msg has no getter, so callers see only rc and data.
     */
    private Data data;

    public int getRc() {
        return rc;
    }

    public Data getData() {
        return data;
    }

    /** The session token (login only) and the account. */
    public static class Data {
        /**
         * Only the login answer carries a token, so order-verify handling must not rely on it.
         */
        private String token;
        private UserInfo userInfo;

        public String getToken() {
            return token;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }

    /** The account's name, coins and level. */
    public static class UserInfo {
        private String accountName;
        private int coins;
        /**
         * The name lv must stay as sent, or the field is not filled.
         */
        private int lv;

        public String getAccountName() {
            return accountName;
        }

        public int getCoins() {
            return coins;
        }

        public int getLv() {
            return lv;
        }
    }
}
