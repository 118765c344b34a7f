package com.appbox.retrofithttp.exception;

/** A request that failed: no connection, a timeout, or an HTTP error status. */
public class ApiException extends Exception {

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
