/*
 * Fetches remote configuration and keeps it in static fields. loadConfig hands the cached
 * ConfigEntity to the listener when both exist. Otherwise it requests the config over HTTP,
 * decrypts the response's "data" field with AesUtils, parses the result with Gson and notifies the
 * listener. status records the outcome: 0 means no answer yet, 1 means a response arrived, 2 means
 * the request or parsing failed. The result also sets AppConfig.status and a stored splash-ad
 * flag.
 */
package com.belvalix.answer.utils;

import android.util.Log;

import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;

import ad.waterfall.AppConfig;
import ad.waterfall.EventReporter;
import ad.waterfall.PrefsHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfigHelper {

    public static int status = 0;
    public static ConfigEntity config;

    /**
     * Only one listener is held; setListener replaces any earlier one.
     */
    private static ConfigListener listener = null;

    public static void setListener(ConfigListener configListener) {
        listener = configListener;
    }

    public interface ConfigListener{
        void onLoaded(ConfigEntity configEntity);
        void onFailed(Exception exception);
    }

    public static void loadConfig(){
        // The cache is used only when a listener is set. With no listener, a new request is made
        // even if a config is already cached.
        if (config != null && listener != null) {
            listener.onLoaded(config);
        } else {
            //请求后台
            RetrofitHttpManager.get("http://config.example/config")
                    .execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            handleResponse((String) o);
                        }

                        @Override
                        public void onError(ApiException e) {
                            Log.d("ConfigHelper", "getConfigEntity onError:" + e.getMessage());
                            if (listener != null) {
                                listener.onFailed(e);
                            }
                            status = 2;

                            // On a network failure, AppConfig.status becomes 1 and the splash flag
                            // true, the same values the ConfigEntity defaults would produce.
                            AppConfig.status = 1;
                            PrefsHelper.putBoolean("file_ad_video", "key_review_splash_ad", true);
                        }

                        void handleResponse(String s) {
                            Log.d("ConfigHelper", "getConfigEntity:" + s);
                            // Set before parsing, so any later exception changes it to 2.
                            status = 1;
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String data = jsonObject.optString("data");
                                String result = AesUtils.decrypt(data);
                                Log.d("ConfigHelper", "result:" + result);
                                // If the decrypted text is null or empty, Gson returns null. The
                                // listener then receives onLoaded(null), the next log line throws,
                                // and onFailed follows with status 2.
                                config = new Gson().fromJson(result, ConfigEntity.class);
                                if (listener != null) {
                                    listener.onLoaded(config);
                                }
                                Log.d("ConfigHelper", "location_flag:" + config.location_flag);
                                Log.d("ConfigHelper", "sm_flag:" + config.sm_flag);
                                Log.d("ConfigHelper", "td_flag:" + config.td_flag);
                                Map<String, String> map = new HashMap<>();
                                map.put("config_result", result);
                                EventReporter.reportEvent("config_values", map);

                                // For example, forbid_red_envelope true gives AppConfig.status 1,
                                // and false gives 0.
                                AppConfig.status = config.forbid_red_envelope ? 1 : 0;
                                PrefsHelper.putBoolean("file_ad_video", "key_review_splash_ad", config.forbid_screen);
                            } catch (Exception e) {
                                Log.d("ConfigHelper", "getConfigEntity Exception:" + e.getMessage());
                                if (listener != null) {
                                    listener.onFailed(e);
                                }
                                status = 2;
                            }
                        }
                    });
        }
    }

    /**
     * Gson builds this class through its no-argument constructor, so fields missing from the JSON
     * keep these initial values.
     */
    public static class ConfigEntity implements Serializable {
        public boolean location_flag = true;
        public boolean sm_flag = true;
        public boolean td_flag = true;
        public boolean vv_flag = true;
        public boolean forbid_screen = true;
        public boolean forbid_red_envelope = true;
        public String notice_content;
        public long notice_delay;
        public long per_dialog_delay;
    }
}
