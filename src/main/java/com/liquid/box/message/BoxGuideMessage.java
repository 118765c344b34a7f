/*
 * Message object that holds one public int code, given at construction.
 */
package com.liquid.box.message;

public class BoxGuideMessage {
    public int code;

    public BoxGuideMessage(int code) {
        this.code = code;
    }
}
