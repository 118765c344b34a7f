// Stand-in for the maker's ad-exchange (ADX) client SDK: its config part is real (it fetches the
// waterfall setting from the ad server with the app's HTTP client, parses and caches it); its own
// ad loads are plain stand-ins that answer on the main thread.
package com.liquid.adx.sdk;

import android.content.Context;
import android.util.Log;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.liquid.adx.sdk.ad.AdxHelper;
import com.liquid.adx.sdk.entity.AdSetting;

import ad.waterfall.PreferenceHelper;

/**
 * The ADX SDK's entry. initialize keeps the settings, answers from the cached setting at once,
 * then fetches the waterfall setting from "http://" + baseUrl + "adx/config" and calls the
 * ConfigBack with the slot ids it carries, or onFailed.
 */
public class AdTool {
    public static final String CONFIG_PREF = "liquid_ad_config";
    private static AdTool adTool;

    private Context context;
    private boolean debug;
    private String channel;
    private String baseUrl;
    private String deviceId;
    private boolean multiProcess;
    private ReportEngine reportEngine;
    private final AdxHelper adxManager = new AdxHelper();

    public static void initialize(final AdTool tool, final AdxHelper.ConfigBack configBack) {
        adTool = tool;
        tool.adxManager.setSetting(AdSetting.parse(PreferenceHelper.getInstance(tool.context).getString(CONFIG_PREF)));
        RetrofitHttpManager.post("http://" + tool.baseUrl + "adx/config")
                .params("channel", tool.channel)
                .params("device_id", tool.deviceId)
                .params("package", tool.context.getPackageName())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        AdSetting setting = AdSetting.parse(result);
                        if (setting == null || setting.getData().getAs() == null) {
                            Log.e("ADX", "ad config unusable: " + result);
                            if (configBack != null) {
                                configBack.onFailed();
                            }
                            return;
                        }
                        PreferenceHelper.getInstance(tool.context).putString2(CONFIG_PREF, result);
                        tool.adxManager.setSetting(setting);
                        AdSetting.Data.As as = setting.getData().getAs();
                        if (configBack != null) {
                            configBack.onSuccess(setting.getCode() == 1, as.getSid_n(), as.getSid_f());
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        Log.e("ADX", "ad config request failed: " + e);
                        if (configBack != null) {
                            configBack.onFailed();
                        }
                    }
                });
    }

    public static AdTool getAdTool() {
        return adTool;
    }

    public AdxHelper getAdxManager() {
        return adxManager;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }

    public ReportEngine getReportEngine() {
        return reportEngine;
    }

    public static class Builder {
        private final AdTool tool = new AdTool();

        public Builder setDebug(boolean debug) {
            tool.debug = debug;
            return this;
        }

        public Builder setChannel(String channel) {
            tool.channel = channel;
            return this;
        }

        public Builder setContext(Context context) {
            tool.context = context;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            tool.baseUrl = baseUrl;
            return this;
        }

        public Builder setReportEngine(ReportEngine reportEngine) {
            tool.reportEngine = reportEngine;
            return this;
        }

        public Builder supportMultiProcess(boolean multiProcess) {
            tool.multiProcess = multiProcess;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            tool.deviceId = deviceId;
            return this;
        }

        public AdTool build() {
            return tool;
        }
    }
}
