package com.ixtatec.assistant.sdk.bean;

/**
 * The server's share info (/terraria_box/app_share), shaped like ConfigBean's share section. Field names are the
 * JSON keys.
 */
public class ShareBean {
    private int rc;
    private String msg;
    /**
     * Stays null unless the response has a data object. Check it before reading url or title.
     */
    private Data data;

    public int getRc() {
        return rc;
    }

    public Data getData() {
        return data;
    }

    /** What a share shows and links to. */
    public static class Data {
        private String url;
        private String iconUrl;
        private String title;
        private String desc;
        private String bannerUrl;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
