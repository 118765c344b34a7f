// Stand-in for the maker's HTTP library (com.appbox.retrofithttp), which no registry serves: requests over
// HttpURLConnection to the app's backend, answered on the main thread.
package com.appbox.retrofithttp.exception;

/** A request that failed: no connection, a timeout, or an HTTP error status. */
public class ApiException extends Exception {

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
