/*
 * Event object that holds one public int code, passed in at construction.
 */
package com.liquid.box.message;

public class TaskRefreshMessageEvent {
    public int code;

    public TaskRefreshMessageEvent(int code) {
        this.code = code;
    }
}
