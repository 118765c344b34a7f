package com.belvalix.answer.lottery;

/** One of the lottery's eight prizes (/reward/lucky_draw_info, Gson): its grid position, type and two text lines. */
public class LotteryInfoEntity {

    /**
     * The setters let the app build entries itself as well as through Gson. Position is stored as
     * given, and no range is checked.
     */
    private int position;
    private String type;
    private String msg1;
    private String msg2;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg1() {
        return msg1;
    }

    public void setMsg1(String msg1) {
        this.msg1 = msg1;
    }

    public String getMsg2() {
        return msg2;
    }

    public void setMsg2(String msg2) {
        this.msg2 = msg2;
    }
}
