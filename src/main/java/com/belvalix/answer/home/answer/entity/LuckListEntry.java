/*
 * Holds the lucky-day list as read-only data: a response code, then a header text and a list of
 * days. Each day carries level texts, a button status, an expiry time and toast text.
 */
package com.belvalix.answer.home.answer.entity;

import java.util.List;

/** The daily reward list of /reward/lucky_day_info (Gson). */
public class LuckListEntry {

    /**
     * Defaults to 0 when the key is absent.
     */
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String top_desc;
        /**
         * Null when absent, so check it for null before iterating.
         */
        private List<DayListBean> day_list;

        public String getTop_desc() {
            return top_desc;
        }

        public List<DayListBean> getDay_list() {
            return day_list;
        }

        public static class DayListBean {
            private String day_level;
            private String reach_level;
            private String middle_desc;
            private int btn_status;
            /**
             * A long, so it can hold values beyond the int range; it reads 0 when absent.
             */
            private long expire_time;
            private String toast_desc;
            private String tx_type;

            public String getDay_level() {
                return day_level;
            }

            public String getReach_level() {
                return reach_level;
            }

            public String getMiddle_desc() {
                return middle_desc;
            }

            public int getBtn_status() {
                return btn_status;
            }

            public long getExpire_time() {
                return expire_time;
            }

            public String getToast_desc() {
                return toast_desc;
            }

            public String getTx_type() {
                return tx_type;
            }
        }
    }
}
