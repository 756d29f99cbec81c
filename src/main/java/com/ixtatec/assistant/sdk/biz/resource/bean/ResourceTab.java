package com.ixtatec.assistant.sdk.biz.resource.bean;

import java.util.List;

/**
 * The server's resource tabs (/box/material/get_tab). Field names are the JSON keys.
 */
public class ResourceTab {
    private int rc;
    private String msg;
    private ResourceTabs data;

    public int getRc() {
        return rc;
    }

    public ResourceTabs getData() {
        return data;
    }

    /** Holds the tab list. */
    public static class ResourceTabs {
        private List<Tabs> materialTab;

        public List<Tabs> getMaterialTab() {
            return materialTab;
        }

        /** One tab: the URL its list is posted to, its title and its type (2 = a news tab). */
        public static class Tabs {
            private String clickUrl;
            private String title;
            /**
             * 2 marks a news tab.
             */
            private int type;

            /**
             * For tabs built in the app rather than parsed. The fields mean the same as the
             * JSON's.
             */
            public Tabs(String clickUrl, String title, int type) {
                this.clickUrl = clickUrl;
                this.title = title;
                this.type = type;
            }

            public String getClickUrl() {
                return clickUrl;
            }

            public String getTitle() {
                return title;
            }

            public int getType() {
                return type;
            }
        }
    }
}
