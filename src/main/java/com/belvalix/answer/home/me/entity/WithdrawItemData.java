/*
 * Holds one withdraw option parsed from a flat JSON object. Unlike RewardInfoEntity.formJson,
 * fromJson fills the receiver and returns it. Only denomination is required. Every other key is
 * read with an opt method and falls back to "", 0, false or a given default. Some keys feed two
 * fields: clause and clause_url also fill withdraw_tips2 and tips_url, and second_process is
 * reachable only through getExpire_time and setExpire_time.
 */
package com.belvalix.answer.home.me.entity;

import ad.waterfall.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawItemData implements Serializable {
    /**
     * Returned by both getCashNum and getDenomination.
     */
    private double denomination;
    private String reject_desc;
    private String reject_flag;
    private String desc;
    private String tips;
    private String status;
    private String title;
    private String withdraw_tips;
    private String type;    //类型
    private String exclude_channel;
    private String cash_back_desc;
    private String cash_back_desc_2;

    private String tx_type;
    private String extract_type;
    private int show_unlimited_guide;
    private String box_tx_type;
    /**
     * These initial values are replaced by fromJson, which yields false or "" when the key is
     * absent.
     */
    private boolean is_extract = false;
    private boolean show_extract_result = false;
    private String extract_money = "";
    private String extract_desc = "";

    /**
     * Read from the JSON key is_verfiy_id, and false when it is absent.
     */
    private boolean is_need_verify;
    private String withdraw_tips2;
    private String tips_url;

    private String extract_title;
    /**
     * Read from the JSON key discriminate_plan.
     */
    private String config;
    /**
     * Read from the JSON key enter_name, and false when it is absent.
     */
    private boolean show_et_name;
    /**
     * Read from the JSON key second_process and exposed under the name expire_time.
     */
    private int second_process;//剩余多少时间
    private String tag;
    private String extract_id;
    private ArrayList<String> mutable_fields = new ArrayList<String>();
    private ArrayList<String> need_fields = new ArrayList<String>();
    private String game_level;
    private String clause, clause_url;
    /**
     * Filled from the nested level_info object together with level_desc. They stay 0 and null when
     * level_info is absent.
     */
    private double current_advance;
    private String superscript;
    private String level_desc;

    private String advance_desc;

    public String getGame_level() {
        return game_level;
    }

    public void setGame_level(String game_level) {
        this.game_level = game_level;
    }

    public int getShow_unlimited_guide() {
        return show_unlimited_guide;
    }

    public void setShow_unlimited_guide(int show_unlimited_guide) {
        this.show_unlimited_guide = show_unlimited_guide;
    }

    public int getExpire_time() {
        return second_process;
    }

    public void setExpire_time(int expire_time) {
        this.second_process = expire_time;
    }

    public String getBox_tx_type() {
        return box_tx_type;
    }

    public void setBox_tx_type(String box_tx_type) {
        this.box_tx_type = box_tx_type;
    }

    public String getTx_type() {
        return tx_type;
    }

    public void setTx_type(String tx_type) {
        this.tx_type = tx_type;
    }

    /**
     * Because denomination is read first, a failure there leaves every other field unset. A later
     * failure keeps the fields already written. Either way the exception is logged and null is
     * returned, so callers must null-check. Calling this twice on one instance appends each
     * array's entries to the lists again.
     */
    public WithdrawItemData fromJson(JSONObject jsonObject) {
        try {
            // getDouble throws when the key is missing or its value cannot be read as a number. A
            // numeric string such as "0.3" is accepted.
            denomination = jsonObject.getDouble("denomination");
            setClause(jsonObject.optString("clause"));
            setClause_url(jsonObject.optString("clause_url"));
            reject_desc = jsonObject.optString("reject_desc");
            setReject_flag(jsonObject.optString("reject_flag"));
            setGame_level(jsonObject.optString("game_level"));
            desc = jsonObject.optString("desc");
            setSuperscript(jsonObject.optString("superscript"));
            tips = jsonObject.optString("tips");
            status = jsonObject.optString("status");
            setTx_type(jsonObject.optString("tx_type"));

            setExtract_type(jsonObject.optString("extract_type"));
            setShow_unlimited_guide(jsonObject.optInt("show_unlimited_guide"));
            setBox_tx_type(jsonObject.optString("box_tx_type"));

            title = jsonObject.optString("title");
            // The built-in tax notice is used only when withdraw_tips is absent.
            withdraw_tips = jsonObject.optString("withdraw_tips", "温馨提示：按国家相关规定，您的提现收入将被征收 20%的个人所得税。");
            type = jsonObject.optString("type");
            exclude_channel = jsonObject.optString("exclude_channel");

            cash_back_desc = jsonObject.optString("cash_back_desc");
            cash_back_desc_2 = jsonObject.optString("cash_back_desc_2");

            is_extract = jsonObject.optBoolean("is_extract");
            show_extract_result = jsonObject.optBoolean("show_extract_result");
            extract_money = jsonObject.optString("extract_money");
            extract_desc = jsonObject.optString("extract_desc");

            is_need_verify = jsonObject.optBoolean("is_verfiy_id", false);
            // These copy the same clause and clause_url keys read above, so after parsing
            // getWithdraw_tips2 equals getClause and getTips_url equals getClause_url.
            withdraw_tips2 = jsonObject.optString("clause");
            tips_url = jsonObject.optString("clause_url");
            extract_title = jsonObject.optString("desc_title");
            config = jsonObject.optString("discriminate_plan");
            show_et_name = jsonObject.optBoolean("enter_name", false);
            // The int lands in second_process through the setter named for expire time. It is 0
            // when the key is absent.
            setExpire_time(jsonObject.optInt("second_process"));

            setTag(jsonObject.optString("tag"));
            setExtract_id(jsonObject.optString("extract_id"));
            setExtract_type(jsonObject.optString("extract_type"));

            // Entries are appended to the existing lists, each converted with toString.
            JSONArray mutable_fields = jsonObject.optJSONArray("mutable_fields");
            if (mutable_fields != null) {
                for (int i = 0; i < mutable_fields.length(); i++) {
                    this.mutable_fields.add(mutable_fields.get(i).toString());
                }
            }

            JSONArray need_fields = jsonObject.optJSONArray("need_fields");
            if (need_fields != null) {
                for (int i = 0; i < need_fields.length(); i++) {
                    this.need_fields.add(need_fields.get(i).toString());
                }
            }

            // level_info is optional. current_advance defaults to 0 when level_info exists but
            // lacks the key.
            JSONObject levelInfo = jsonObject.optJSONObject("level_info");
            if (levelInfo != null) {
                setCurrent_advance(levelInfo.optDouble("current_advance", 0));
                setLevel_desc(levelInfo.optString("level_desc"));
            }
            // Returns the receiver itself, so the caller gets back the same object it parsed into.
            return this;
        } catch (Exception e) {
            Logger.log("WithdrawItemData", e.getMessage());
        }
        return null;
    }

    /**
     * Same value as getDenomination.
     */
    public double getCashNum() {
        return denomination;
    }

    public double getDenomination() {
        return denomination;
    }

    public String getReject_desc() {
        return reject_desc;
    }

    public String getReject_flag() {
        return reject_flag;
    }

    public void setReject_flag(String reject_flag) {
        this.reject_flag = reject_flag;
    }

    public String getDesc() {
        return desc;
    }

    public String getTips() {
        return tips;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }


    public String getWithdraw_tips() {
        return withdraw_tips;
    }


    public String getType() {
        return type;
    }

    public String getExclude_channel() {
        return exclude_channel;
    }

    public String getCash_back_desc() {
        return cash_back_desc;
    }

    public String getCash_back_desc_2() {
        return cash_back_desc_2;
    }

    public boolean isIs_extract() {
        return is_extract;
    }

    public boolean isShow_extract_result() {
        return show_extract_result;
    }

    public String getExtract_money() {
        return extract_money;
    }

    public String getExtract_title() {
        return extract_title;
    }

    public String getExtract_desc() {
        return extract_desc;
    }

    public boolean isIs_need_verify() {
        return is_need_verify;
    }

    public String getWithdraw_tips2() {
        return withdraw_tips2;
    }

    public String getTips_url() {
        return tips_url;
    }

    public String getConfig() {
        return config;
    }

    public boolean isShow_et_name() {
        return show_et_name;
    }


    public ArrayList<String> getMutable_fields() {
        return mutable_fields;
    }

    public ArrayList<String> getNeed_fields() {
        return need_fields;
    }


    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getExtract_type() {
        return extract_type;
    }

    public void setExtract_type(String extract_type) {
        this.extract_type = extract_type;
    }

    public String getClause() {
        return clause;
    }

    public void setClause(String clause) {
        this.clause = clause;
    }

    public String getClause_url() {
        return clause_url;
    }

    public void setClause_url(String clause_url) {
        this.clause_url = clause_url;
    }

    public String getLevel_desc() {
        return level_desc;
    }

    public void setLevel_desc(String level_desc) {
        this.level_desc = level_desc;
    }

    public double getCurrent_advance() {
        return current_advance;
    }

    public void setCurrent_advance(double current_advance) {
        this.current_advance = current_advance;
    }

    public String getSuperscript() {
        return superscript;
    }

    public void setSuperscript(String superscript) {
        this.superscript = superscript;
    }

    public String getAdvance_desc() {
        return advance_desc;
    }

    public void setAdvance_desc(String advance_desc) {
        this.advance_desc = advance_desc;
    }

    public String getExtract_id() {
        return extract_id;
    }

    public void setExtract_id(String extract_id) {
        this.extract_id = extract_id;
    }
}
