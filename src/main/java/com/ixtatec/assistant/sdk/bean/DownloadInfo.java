package com.ixtatec.assistant.sdk.bean;

import java.util.List;

/**
 * The server's game list (/terraria_box/terraria_games). Field names are the JSON keys.
 */
public class DownloadInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /** Holds the game list. */
    public static class DataBean {
        /**
         * The field is named after the JSON key game_list, so the snake_case name must stay.
         */
        private List<GameListBean> game_list;

        public List<GameListBean> getGame_list() {
            return game_list;
        }

        /** One game: icon URL and name. */
        public static class GameListBean {
            private String icon;
            private String name;

            public String getIcon() {
                return icon;
            }

            public String getName() {
                return name;
            }
        }
    }
}
