/*
 * Event object that pairs a text desc with an int status; both are public.
 */
package com.liquid.box.message;

public class DailyRedRefreshMessageEvent {
    public String desc;
    public int status;

    public DailyRedRefreshMessageEvent(String desc, int status) {
        this.desc = desc;
        this.status = status;
    }
}
