/*
 * Plain Gson model of the navigation response: a code, then a data object holding an id and the
 * list of category tabs, each with its id, title, status, a needed count and a description. It has
 * only getters, so instances come from JSON, and a key absent from the JSON leaves its field at
 * null or 0.
 */
package com.belvalix.answer.home.answer.entity;

import java.util.List;

/** The question categories of /game/game_navigation (Gson). */
public class TabEntry {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private List<TabListBean> tabListBean;

        public String getId() {
            return id;
        }

        public List<TabListBean> getTabListBean() {
            return tabListBean;
        }

        public static class TabListBean {
            private String id;
            private String title;
            private int status;
            private int need_count;
            private String desc;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public int getStatus() {
                return status;
            }

            public int getNeed_count() {
                return need_count;
            }

            public String getDesc() {
                return desc;
            }
        }
    }
}
