// Stand-in for the maker's base utilities (com.appbox.baseutils), which no registry serves.
package com.appbox.baseutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.liquid.box.BaseApplication;

/**
 * The app's identity as the ad and analytics code reports it: channel (the manifest's "channel"
 * meta-data, else ""), device id (ANDROID_ID), OAID and app name.
 */
public class GlobalConfig {

    private static GlobalConfig instance;
    private String channel;
    private String deviceId;

    public static synchronized GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    public String getChannel() {
        if (channel == null) {
            channel = "";
            try {
                Context context = BaseApplication.getContext();
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.getString("channel") != null) {
                    channel = info.metaData.getString("channel");
                }
            } catch (Exception e) {
                // no manifest entry: the default channel stays
            }
        }
        return channel;
    }

    public String getDeviceId() {
        if (deviceId == null) {
            String androidId = Settings.Secure.getString(BaseApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = androidId == null ? "" : androidId;
        }
        return deviceId;
    }

    /** The device's OAID; "" here, where no OAID service runs. */
    public static String getOAID() {
        return "";
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
