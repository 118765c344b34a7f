/*
 * Holds one reward row parsed from JSON. progress, second_progress and withdraw_type decide how
 * RewardAdapter draws and times the row. formJson reads the top-level keys first and then the
 * optional nested reward_extract object. That object supplies the tips, the type, the clause text
 * and link, and the two string lists. formJson builds and returns a new instance and leaves the
 * receiver untouched, so it is called on any instance only as a factory.
 */
package com.belvalix.answer.home.me.entity;

import ad.waterfall.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardInfoEntity implements Serializable {

    /**
     * Filled from the JSON key denomination and kept as a string. RewardAdapter prints it as it
     * stands.
     */
    private String cash_num;
    private String desc;
    /**
     * Used by RewardAdapter as the progress bar maximum.
     */
    private int progress;
    /**
     * RewardAdapter reads this as seconds left for withdraw_type 1 and 2 rows, and as questions
     * answered for withdraw_type 3 rows.
     */
    private int second_progress;
    /**
     * The values 1, 2 and 3 select RewardAdapter's row kind. Any other value is drawn as a cash
     * row.
     */
    private int withdraw_type;
    private String type;
    private int level;
    //申请提现失败原因
    private String reject_desc;
    private String withdraw_tips;
    private String extract_type;
    private String extract_id;

    public String getReject_desc() {
        return reject_desc;
    }

    public void setReject_desc(String reject_desc) {
        this.reject_desc = reject_desc;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Missing keys become 0 or "" through optInt and optString. Any exception is logged and null
     * is returned, so callers must null-check. RewardAdapter's bind methods skip null items.
     */
    public RewardInfoEntity formJson(JSONObject jsonObject) {
        try {
            RewardInfoEntity data = new RewardInfoEntity();
            data.setProgress(jsonObject.optInt("progress"));
            data.setSecond_progress(jsonObject.optInt("second_progress"));
            data.setDesc(jsonObject.optString("desc"));
            data.setCash_num(jsonObject.optString("denomination"));
            data.setWithdraw_type(jsonObject.optInt("withdraw_type"));
            data.setLevel(jsonObject.optInt("level"));
            data.setExtract_type(jsonObject.optString("extract_type"));
            JSONObject reward_extract = jsonObject.optJSONObject("reward_extract");
            // Without reward_extract, the reject text, tips, type and clause fields stay null and
            // both lists stay empty.
            if (reward_extract == null)
                return data;

            data.setReject_desc(reward_extract.optString("reject_desc"));
            // The built-in tax notice is used only when withdraw_tips is absent.
            data.setWithdraw_tips(reward_extract.optString("withdraw_tips", "温馨提示：按国家相关规定，您的提现收入将被征收 20%的个人所得税。"));
            data.setType(reward_extract.optString("type"));
            data.setClause(reward_extract.optString("clause"));
            data.setClause_url(reward_extract.optString("clause_url"));

            JSONArray mutable_fields = reward_extract.optJSONArray("mutable_fields");
            if (mutable_fields != null) {
                for (int i = 0; i < mutable_fields.length(); i++) {
                    // Each element is converted with toString, so a number such as 5 is stored as
                    // "5".
                    data.mutable_fields.add(mutable_fields.get(i).toString());
                }
            }

            JSONArray need_fields = reward_extract.optJSONArray("need_fields");
            if (need_fields != null) {
                for (int i = 0; i < need_fields.length(); i++) {
                    data.need_fields.add(need_fields.get(i).toString());
                }
            }

            return data;
        } catch (Exception e) {
            Logger.log("rewardExtract", e.getMessage());
        }
        return null;
    }

    /**
     * Starts empty. The getter returns this list object itself, so edits by a caller change the
     * entity.
     */
    private ArrayList<String> mutable_fields = new ArrayList<String>();

    public ArrayList<String> getMutable_fields() {
        return mutable_fields;
    }

    public void setMutable_fields(ArrayList<String> mutable_fields) {
        this.mutable_fields = mutable_fields;
    }

    private String clause_url;

    public String getClause_url() {
        return clause_url;
    }

    public void setClause_url(String clause_url) {
        this.clause_url = clause_url;
    }

    private String clause;

    public String getClause() {
        return clause;
    }

    public void setClause(String clause) {
        this.clause = clause;
    }

    /**
     * Filled like mutable_fields from the need_fields array inside reward_extract, and shared with
     * callers in the same way through its getter.
     */
    private ArrayList<String> need_fields = new ArrayList<String>();

    public ArrayList<String> getNeed_fields() {
        return need_fields;
    }

    public void setNeed_fields(ArrayList<String> need_fields) {
        this.need_fields = need_fields;
    }

    public String getWithdraw_tips() {
        return withdraw_tips;
    }

    public void setWithdraw_tips(String withdraw_tips) {
        this.withdraw_tips = withdraw_tips;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCash_num() {
        return cash_num;
    }

    public void setCash_num(String cash_num) {
        this.cash_num = cash_num;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSecond_progress() {
        return second_progress;
    }

    public void setSecond_progress(int second_progress) {
        this.second_progress = second_progress;
    }

    public int getWithdraw_type() {
        return withdraw_type;
    }

    public void setWithdraw_type(int withdraw_type) {
        this.withdraw_type = withdraw_type;
    }

    public String getExtract_type() {
        return extract_type;
    }

    public void setExtract_type(String extract_type) {
        this.extract_type = extract_type;
    }

    public String getExtract_id() {
        return extract_id;
    }

    public void setExtract_id(String extract_id) {
        this.extract_id = extract_id;
    }
}
