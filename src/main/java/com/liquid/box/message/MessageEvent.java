package com.liquid.box.message;

/** Posted on the EventBus: code 2 asks the home screen to switch to the tab named by msg. */
public class MessageEvent {
    public int code;
    public String msg;

    /**
     * Leaves msg null, so a code 2 switch needs the two-argument form.
     */
    public MessageEvent(int code) {
        this.code = code;
    }

    public MessageEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
