/*
 * Carries one answer result as read-only data: every field is private and has only a getter, so
 * its value comes from deserialization, and any key left out stays 0, false or null. For this
 * reason the nested level, tips, ad-reward and dialog objects are null when absent and need a null
 * check before their getters are called. DialogInfo in turn holds an optional BtnsInfo.
 */
package com.belvalix.answer.home.answer.entity;

/** The result of /game/submit_answer (Gson): right or wrong, the reward, the level, and the dialog to show. */
public class AnswerEntity {

    /**
     * Defaults to false, so a result that lacks this key reads as a wrong answer.
     */
    private boolean is_right;
    /**
     * reward and yb are floats, but ad_reward is a String and has to be parsed before any
     * arithmetic.
     */
    private float reward;
    private float yb;
    private String ad_reward;
    /**
     * Plain ints such as this one default to 0 when the key is absent, so a 0 cannot be told apart
     * from a missing value.
     */
    private int ad_frequency;
    private int show_interaction;
    private String continuous_win;
    private String desc;
    private String hint_msg;
    private String force_toast_msg;
    private String music_id;
    private String next_extract;
    private LevelInfoBean level_info;
    private SubmitTips submit_tips;
    private AdRewardInfo ad_reward_info;
    private DialogInfo dialog_info;

    /**
     * Named isIs_right after the field, because the field name already starts with is.
     */
    public boolean isIs_right() {
        return is_right;
    }

    public float getReward() {
        return reward;
    }

    public float getYb() {
        return yb;
    }

    public String getAd_reward() {
        return ad_reward;
    }

    public int getAd_frequency() {
        return ad_frequency;
    }

    public int getShow_interaction() {
        return show_interaction;
    }

    public String getContinuous_win() {
        return continuous_win;
    }

    public String getDesc() {
        return desc;
    }

    public String getHint_msg() {
        return hint_msg;
    }

    public String getForce_toast_msg() {
        return force_toast_msg;
    }

    public String getMusic_id() {
        return music_id;
    }

    public String getNext_extract() {
        return next_extract;
    }

    public LevelInfoBean getLevel_info() {
        return level_info;
    }

    public SubmitTips getSubmit_tips() {
        return submit_tips;
    }

    public AdRewardInfo getAd_reward_info() {
        return ad_reward_info;
    }

    public DialogInfo getDialog_info() {
        return dialog_info;
    }

    /**
     * current_level arrives as text, and current_advance as a double that defaults to 0.0.
     */
    public static class LevelInfoBean {
        private String current_level;
        private double current_advance;
        private String level_desc;

        public String getCurrent_level() {
            return current_level;
        }

        public double getCurrent_advance() {
            return current_advance;
        }

        public String getLevel_desc() {
            return level_desc;
        }
    }

    public static class SubmitTips {
        private String tips;
        private double advance;
        private String desc;

        public String getTips() {
            return tips;
        }

        public double getAdvance() {
            return advance;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * Every field here is a String, including the ids and the order number, so numeric-looking
     * values keep their text form.
     */
    public static class AdRewardInfo {
        private String ad_type;
        private String task_id;
        private String task_order_num;
        private String task_level;
        private String question_id;

        public String getAd_type() {
            return ad_type;
        }

        public String getTask_id() {
            return task_id;
        }

        public String getTask_order_num() {
            return task_order_num;
        }

        public String getTask_level() {
            return task_level;
        }

        public String getQuestion_id() {
            return question_id;
        }
    }

    /**
     * dialogType and force_video are ints that read 0 when absent; pBtnsInfo may be null even when
     * the dialog itself is present.
     */
    public static class DialogInfo {
        private int dialogType;
        private int force_video;
        private String reward_type;
        private String strTitleInfo;
        private String strMessageInfo;
        private String yb_title;
        private BtnsInfo pBtnsInfo;

        public int getDialogType() {
            return dialogType;
        }

        public int getForce_video() {
            return force_video;
        }

        public String getReward_type() {
            return reward_type;
        }

        public String getStrTitleInfo() {
            return strTitleInfo;
        }

        public String getStrMessageInfo() {
            return strMessageInfo;
        }

        public String getYb_title() {
            return yb_title;
        }

        public BtnsInfo getPBtnsInfo() {
            return pBtnsInfo;
        }
    }

    /**
     * Both values are plain strings and are null when absent.
     */
    public static class BtnsInfo {
        private String descs;
        private String strBtnType;

        public String getDescs() {
            return descs;
        }

        public String getStrBtnType() {
            return strBtnType;
        }
    }
}
