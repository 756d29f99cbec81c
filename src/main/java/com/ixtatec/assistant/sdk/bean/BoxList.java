package com.ixtatec.assistant.sdk.bean;

import java.util.List;

/**
 * The server's box list (/box/app/get_list): a title and the other apps to offer. Field names are the JSON keys.
 */
public class BoxList {
    /**
     * rc and msg are filled from the JSON but no getter exposes them.
     */
    private int rc;
    private String msg;
    private Data data;

    public Data getData() {
        return data;
    }

    /** The list and its title. */
    public static class Data {
        private String boxListTitle;
        private List<BoxInfo> boxList;

        public String getBoxListTitle() {
            return boxListTitle;
        }

        /**
         * Stays null unless the JSON has a boxList key.
         */
        public List<BoxInfo> getBoxList() {
            return boxList;
        }
    }

    /** One offered app: package, icon URL and name. */
    public static class BoxInfo {
        private String boxApkName;
        private String boxIcon;
        private String boxName;

        public String getBoxApkName() {
            return boxApkName;
        }

        public String getBoxIcon() {
            return boxIcon;
        }

        public String getBoxName() {
            return boxName;
        }
    }
}
