// Stand-in for the maker's HTTP library (com.appbox.retrofithttp), which no registry serves: requests over
// HttpURLConnection to the app's backend, answered on the main thread.
package com.appbox.retrofithttp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appbox.retrofithttp.request.PostRequest;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's HTTP client: post(url) sends a form POST, get(url) a GET. Requests run on a worker
 * thread and their callbacks on the main thread. The server is named by one setting, the Java
 * system property "app.backend" (a base URL such as http://127.0.0.1:18080): every request goes
 * there with the path and query of the URL the code gives. Without it the URL is used as given.
 */
public class RetrofitHttpManager {

    public static final String BACKEND_PROPERTY = "app.backend";

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    public static PostRequest post(String url) {
        return new PostRequest(url, "POST");
    }

    public static PostRequest get(String url) {
        return new PostRequest(url, "GET");
    }

    /** The URL actually requested: the backend's base URL plus the path and query of url. */
    public static String serverUrl(String url) {
        String base = System.getProperty(BACKEND_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        URI uri = URI.create(url);
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        return base.replaceAll("/+$", "") + path + query;
    }

    public static void runInBackground(Runnable runnable) {
        WORKERS.execute(runnable);
    }

    public static synchronized void runOnMainThread(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
