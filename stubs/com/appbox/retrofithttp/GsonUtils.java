// Stand-in for the maker's HTTP library (com.appbox.retrofithttp), which no registry serves: requests over
// HttpURLConnection to the app's backend, answered on the main thread.
package com.appbox.retrofithttp;

import com.google.gson.Gson;

/** The one Gson instance that parses the server's replies. */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
