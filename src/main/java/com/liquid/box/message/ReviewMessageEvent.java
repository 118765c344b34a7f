/*
 * Event object that carries one public int code, set by its constructor.
 */
package com.liquid.box.message;

public class ReviewMessageEvent {
    public int code;

    public ReviewMessageEvent(int code) {
        this.code = code;
    }
}
