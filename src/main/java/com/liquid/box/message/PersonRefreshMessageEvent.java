package com.liquid.box.message;

/** Asks the "me" and quiz pages to refresh or show a guide; vaule and count carry numbers, msg a text. */
public class PersonRefreshMessageEvent {
    public int code;
    public int vaule;
    public int count;
    public String msg;

    /**
     * Leaves vaule and count 0 and msg null. No constructor sets msg, so callers assign it
     * directly.
     */
    public PersonRefreshMessageEvent(int code) {
        this.code = code;
    }

    public PersonRefreshMessageEvent(int code, int vaule, int count) {
        this.code = code;
        this.vaule = vaule;
        this.count = count;
    }
}
