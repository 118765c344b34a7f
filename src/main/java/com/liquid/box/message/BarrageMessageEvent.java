package com.liquid.box.message;

/** A barrage line for the quiz header: who (name, head image) withdrew how much (cash). */
public class BarrageMessageEvent {
    /**
     * code picks the receiver's action. cash stays text, shown as sent.
     */
    public int code;
    public String name;
    public String headUrl;
    public String cash;

    public BarrageMessageEvent(int code, String name, String headUrl, String cash) {
        this.code = code;
        this.name = name;
        this.headUrl = headUrl;
        this.cash = cash;
    }
}
