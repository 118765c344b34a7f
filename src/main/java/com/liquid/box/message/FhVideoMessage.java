package com.liquid.box.message;

/** Asks the open web page to run the script in msg. */
public class FhVideoMessage {
    /**
     * The script in msg is passed on unchanged. Nothing here checks it.
     */
    public int code;
    public String msg;

    public FhVideoMessage(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
