// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: whether a loaded reward
// video can still be shown.
package com.qq.e.comm.util;

public enum VideoAdValidity {
    VALID("valid"), NOT_LOADED("not loaded"), SHOWED("already shown");

    private final String message;

    VideoAdValidity(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
