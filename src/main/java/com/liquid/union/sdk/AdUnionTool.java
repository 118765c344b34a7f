/*
 * Builder fills in a fresh AdUnionTool, and initialize then stores it as the single instance that
 * getAdTool returns and passes its values to each network's init. The per-network app ids live in
 * appKeys under short source keys ("gdt", "tt", "ks", "ssp", "smb"), so a network whose key was
 * never set gets null.
 */
package com.liquid.union.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.liquid.adx.sdk.ad.AdxHelper;
import com.liquid.union.sdk.receiver.InstalledReceiver;

import java.util.HashMap;
import java.util.Map;

import ad.waterfall.AdBridge;
import ad.waterfall.AdLoader;
import ad.waterfall.AdLoader2;
import ad.waterfall.AdWaterfallManager;
import ad.waterfall.BaiduAdHelper;
import ad.waterfall.SigmobAdHelper;
import ad.waterfall.UnionAdManager2;

/**
 * Entry of the union ad SDK. initialize keeps the settings, registers the activity tracking and
 * the install receiver, starts the ad exchange (which fetches the waterfall setting and answers
 * the ConfigBack) and the ad networks.
 */
public class AdUnionTool {
    /**
     * This stays null until initialize runs, so getAdTool returns null before that.
     */
    private static AdUnionTool adTool;

    private String baseUrl;
    private boolean debug;
    private String channel;
    private String deviceId;
    private Context context;
    private boolean preloadByManual;
    /**
     * No Builder setter assigns this field or preloadByManual, so both keep their default value of
     * false.
     */
    private boolean downloadDialogShow;
    private final Map<String, String> appKeys = new HashMap<>();

    public static void initialize(AdUnionTool tool, AdxHelper.ConfigBack configBack) {
        adTool = tool;
        // The context must have been set through the Builder; a null context throws on the next
        // lines.
        Context context = tool.context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // The receiver is registered on the application context, so it is not tied to any
        // activity. Each call to initialize registers one more receiver.
        context.getApplicationContext().registerReceiver(new InstalledReceiver(), filter);

        // The ad exchange gets the shared settings and configBack. Each network init below gets
        // only its own app id and the debug flag.
        AdBridge.initSdk(context, tool.baseUrl, tool.deviceId, tool.debug, tool.channel, null, false, configBack);
        AdLoader.initSdk(context, tool.getAppId("gdt"), tool.debug);
        AdLoader2.init(context, tool.getAppId("tt"), tool.debug, tool.isDownloadDialogShow());
        UnionAdManager2.init(context, tool.getAppId("ks"), tool.debug);
        BaiduAdHelper.init(context, tool.getAppId("ssp"), tool.debug);
        SigmobAdHelper.init(context, tool.getAppId("smb"), tool.debug);
    }

    public static AdUnionTool getAdTool() {
        return adTool;
    }

    public UnionAdManager getAdManager() {
        // This returns the waterfall manager's own instance, not a field of this tool.
        return AdWaterfallManager.getInstance();
    }

    public String getAppId(String source) {
        return appKeys.get(source);
    }

    public Context getContext() {
        return context;
    }

    public boolean isPreloadByManual() {
        return preloadByManual;
    }

    public boolean isDownloadDialogShow() {
        return downloadDialogShow;
    }

    public static class Builder {
        private final AdUnionTool tool = new AdUnionTool();

        public Builder setBaseUrl(String baseUrl) {
            tool.baseUrl = baseUrl;
            return this;
        }

        public Builder setDebug(boolean debug) {
            tool.debug = debug;
            return this;
        }

        /**
         * A later call with the same source replaces the earlier key.
         */
        public Builder setAppKey(String source, String appKey) {
            tool.appKeys.put(source, appKey);
            return this;
        }

        public Builder setChannel(String channel) {
            tool.channel = channel;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            tool.deviceId = deviceId;
            return this;
        }

        public Builder setContext(Context context) {
            tool.context = context;
            return this;
        }

        /**
         * The same instance is returned each time, so setter calls made after build still change
         * the built tool.
         */
        public AdUnionTool build() {
            return tool;
        }
    }
}
