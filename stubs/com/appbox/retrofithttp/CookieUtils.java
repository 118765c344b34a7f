// Stand-in for the maker's HTTP library (com.appbox.retrofithttp), which no registry serves: requests over
// HttpURLConnection to the app's backend, answered on the main thread.
package com.appbox.retrofithttp;

import java.util.LinkedHashMap;
import java.util.Map;

/** The cookies sent with every request (the account's "yid"). */
public class CookieUtils {

    private static final Map<String, String> COOKIES = new LinkedHashMap<>();

    public static synchronized void addCookie(String name, String value) {
        COOKIES.put(name, value == null ? "" : value);
    }

    public static synchronized void removeCookie(String name) {
        COOKIES.remove(name);
    }

    public static synchronized String getCookieHeader() {
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> cookie : COOKIES.entrySet()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return header.toString();
    }
}
