/*
 * Holds one question as data. The top level carries ids, counters and flags, game_data carries
 * what the question shows and its answer options, and small nested types carry scrolling messages,
 * the day icon, a forced scroll message and the yb box. Only IdiomDataEntry and YbBoxInfo have
 * setters, so they are the only parts that code can change after loading; IdiomAdapter reads
 * IdiomDataEntry's flags to draw each grid cell.
 */
package com.belvalix.answer.home.answer.entity;

import java.util.ArrayList;
import java.util.List;

/** The question that /game/get_question returns (Gson), shown by subject_type: question, mp3, game (idiom grid) or a picture. */
public class QuestionEntity {

    private String question_id;
    private String music_id;
    private String subject_type;
    /**
     * Absent int keys read 0 and absent strings read null, so a count or level of 0 may mean the
     * key was missing.
     */
    private int total_game_count;
    private int game_level;
    private int can_luck;
    private int can_luck_level;
    private int next_luck_level;
    private String next_extract;
    private String continuous_win;
    private String continuous_content;
    private int evaluation_rule;
    private int show_interaction;
    /**
     * This is the only boolean flag; the other show_ flags are ints.
     */
    private boolean show_ks_coin;
    private int show_market_guide;
    private int show_novice_extract;
    private int timer;
    private int h_type;
    private String right_answer;
    /**
     * List fields here and in GameData are null when absent, not empty.
     */
    private List<ScrollMsgListBean> scroll_msg_list;
    private DayIcon day_icon;
    private ForceScroll force_scroll;
    private YbBoxInfo yb_box_info;
    /**
     * Null when absent, so the per-type data needs a check before use.
     */
    private GameData game_data;

    public String getQuestion_id() {
        return question_id;
    }

    public String getMusic_id() {
        return music_id;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public int getTotal_game_count() {
        return total_game_count;
    }

    public int getGame_level() {
        return game_level;
    }

    public int getCan_luck() {
        return can_luck;
    }

    public int getCan_luck_level() {
        return can_luck_level;
    }

    public int getNext_luck_level() {
        return next_luck_level;
    }

    public String getNext_extract() {
        return next_extract;
    }

    public String getContinuous_win() {
        return continuous_win;
    }

    public String getContinuous_content() {
        return continuous_content;
    }

    public int getEvaluation_rule() {
        return evaluation_rule;
    }

    public int getShow_interaction() {
        return show_interaction;
    }

    public boolean isShow_ks_coin() {
        return show_ks_coin;
    }

    public int getShow_market_guide() {
        return show_market_guide;
    }

    public int getShow_novice_extract() {
        return show_novice_extract;
    }

    public int getTimer() {
        return timer;
    }

    public int getH_type() {
        return h_type;
    }

    public String getRight_answer() {
        return right_answer;
    }

    public List<ScrollMsgListBean> getScroll_msg_list() {
        return scroll_msg_list;
    }

    public DayIcon getDay_icon() {
        return day_icon;
    }

    public ForceScroll getForce_scroll() {
        return force_scroll;
    }

    public YbBoxInfo getYb_box_info() {
        return yb_box_info;
    }

    public GameData getGame_data() {
        return game_data;
    }

    public static class GameData {
        private String subject_name;
        private String play_url;
        private String pic_url;
        private AnswerHint answer_hint;
        /**
         * answer_list and idiom_answer_list use the same AnswerListBean type.
         */
        private List<AnswerListBean> answer_list;
        private List<AnswerListBean> idiom_answer_list;
        /**
         * Nested integer lists, held as concrete ArrayLists rather than through the List interface
         * that the other fields use.
         */
        private ArrayList<ArrayList<Integer>> idiom_list;
        /**
         * The idiom cells; IdiomAdapter receives them in a SparseArray keyed by grid position and
         * reads that key, never getPosition.
         */
        private List<IdiomDataEntry> position_list;

        public String getSubject_name() {
            return subject_name;
        }

        public String getPlay_url() {
            return play_url;
        }

        public String getPic_url() {
            return pic_url;
        }

        public AnswerHint getAnswer_hint() {
            return answer_hint;
        }

        public List<AnswerListBean> getAnswer_list() {
            return answer_list;
        }

        public List<AnswerListBean> getIdiom_answer_list() {
            return idiom_answer_list;
        }

        public ArrayList<ArrayList<Integer>> getIdiom_list() {
            return idiom_list;
        }

        public List<IdiomDataEntry> getPosition_list() {
            return position_list;
        }
    }

    public static class AnswerHint {
        private String title;
        private String msg;

        public String getTitle() {
            return title;
        }

        public String getMsg() {
            return msg;
        }
    }

    public static class AnswerListBean {
        private String id;
        private String answer_name;
        private String desc;
        /**
         * show_type, wrong_mask and wrong_status are ints that read 0 when absent.
         */
        private int show_type;
        private int wrong_mask;
        private int wrong_status;

        public String getId() {
            return id;
        }

        public String getAnswer_name() {
            return answer_name;
        }

        public String getDesc() {
            return desc;
        }

        public int getShow_type() {
            return show_type;
        }

        public int getWrong_mask() {
            return wrong_mask;
        }

        public int getWrong_status() {
            return wrong_status;
        }
    }

    /**
     * One grid cell. IdiomAdapter treats isAnswerPosition 1 as a cell to fill, shows desc for such
     * a cell only once submit_id is non-empty (and then in red), and colours the cell green when
     * isAllRight is 1.
     */
    public static class IdiomDataEntry {
        private String id;
        private int position;
        private String desc;
        /**
         * Null or empty means nothing has been submitted into this cell, which IdiomAdapter checks
         * with TextUtils.isEmpty.
         */
        private String submit_id;
        private int isRight;
        private int isAllRight;
        private int isAnswerPosition;
        private int isSelect;
        private int isSubmit;

        public String getId() {
            return id;
        }

        public int getPosition() {
            return position;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Setters change the entry in place; a view that shows it updates only after its adapter
         * is notified, as IdiomAdapter.setData and setSelectedPosition do.
         */
        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getSubmit_id() {
            return submit_id;
        }

        public void setSubmit_id(String submit_id) {
            this.submit_id = submit_id;
        }

        public int getIsRight() {
            return isRight;
        }

        public void setIsRight(int isRight) {
            this.isRight = isRight;
        }

        public int getIsAllRight() {
            return isAllRight;
        }

        public void setIsAllRight(int isAllRight) {
            this.isAllRight = isAllRight;
        }

        public int getIsAnswerPosition() {
            return isAnswerPosition;
        }

        public void setIsAnswerPosition(int isAnswerPosition) {
            this.isAnswerPosition = isAnswerPosition;
        }

        public void setIsSelect(int isSelect) {
            this.isSelect = isSelect;
        }

        public void setIsSubmit(int isSubmit) {
            this.isSubmit = isSubmit;
        }
    }

    /**
     * ScrollMsgListBean and ForceScroll have the same two string fields but are separate types.
     */
    public static class ScrollMsgListBean {
        private String head;
        private String msg;

        public String getHead() {
            return head;
        }

        public String getMsg() {
            return msg;
        }
    }

    public static class DayIcon {
        private String bottom_desc;
        private int icon_status;

        public String getBottom_desc() {
            return bottom_desc;
        }

        public int getIcon_status() {
            return icon_status;
        }
    }

    public static class ForceScroll {
        private String head;
        private String msg;

        public String getHead() {
            return head;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * yb_status is the only field outside IdiomDataEntry that has a setter, so it can be updated
     * locally without reloading the question.
     */
    public static class YbBoxInfo {
        private int yb_status;
        private String yb_wait;
        private String yb_lock;

        public int getYb_status() {
            return yb_status;
        }

        public void setYb_status(int yb_status) {
            this.yb_status = yb_status;
        }

        public String getYb_wait() {
            return yb_wait;
        }

        public String getYb_lock() {
            return yb_lock;
        }
    }
}
