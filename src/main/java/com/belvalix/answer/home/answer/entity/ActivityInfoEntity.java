/*
 * Holds only nested types: DataBean has no fields of its own, and ExtractInfoBean exposes a type
 * and a msg1 string through getters alone.
 */
package com.belvalix.answer.home.answer.entity;

/** An activity's prize cards. */
public class ActivityInfoEntity {


    public static class DataBean {

        public static class ExtractInfoBean {
            private String type;
            private String msg1;

            public String getType() {
                return type;
            }

            public String getMsg1() {
                return msg1;
            }
        }
    }
}
