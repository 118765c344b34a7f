// Stand-in for the maker's HTTP library (com.appbox.retrofithttp), which no registry serves: requests over
// HttpURLConnection to the app's backend, answered on the main thread.
package com.appbox.retrofithttp.request;

import com.appbox.retrofithttp.CookieUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: its form fields (sent as the POST body, or as the query of a GET) and the yid
 * cookie. execute() sends it off the main thread and hands the response body, as a String, to
 * the callback on the main thread; a failure or an HTTP error status goes to onError.
 */
public class PostRequest {

    private final String url;
    private final String method;
    private final Map<String, String> params = new LinkedHashMap<>();

    public PostRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public PostRequest params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public PostRequest params(Map<String, String> map) {
        if (map != null) {
            params.putAll(map);
        }
        return this;
    }

    public <T> void execute(final SimpleCallBack<T> callback) {
        RetrofitHttpManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = send();
                    RetrofitHttpManager.runOnMainThread(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            callback.onSuccess((T) body);
                        }
                    });
                } catch (final Exception e) {
                    RetrofitHttpManager.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e instanceof ApiException ? (ApiException) e : new ApiException(e.getMessage(), e));
                        }
                    });
                }
            }
        });
    }

    private String send() throws Exception {
        String form = formBody();
        String target = RetrofitHttpManager.serverUrl(url);
        if ("GET".equals(method) && !form.isEmpty()) {
            target += (target.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod(method);
            String cookie = CookieUtils.getCookieHeader();
            if (!cookie.isEmpty()) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new ApiException("HTTP " + status + " " + target, null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private String formBody() throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            String value = field.getValue() == null ? "" : field.getValue();
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return form.toString();
    }
}
