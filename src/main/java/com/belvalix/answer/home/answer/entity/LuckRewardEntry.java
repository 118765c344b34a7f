/*
 * Holds a claim result as read-only data: a code and a message at the top, and the reward text and
 * tx_type in data, which is null when absent.
 */
package com.belvalix.answer.home.answer.entity;

/** The claimed daily reward of /reward/lucky_day (Gson). */
public class LuckRewardEntry {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String reward_desc;
        private String tx_type;

        public String getReward_desc() {
            return reward_desc;
        }

        public String getTx_type() {
            return tx_type;
        }
    }
}
