package com.liquid.union.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ad.waterfall.AdInfo;
import ad.waterfall.AdReporter;

/**
 * Watches app installs: a clicked download ad queues its package here, and when that package is
 * added the ad is reported as installed. AdUnionTool.initialize registers it.
 */
public class InstalledReceiver extends BroadcastReceiver {
    /**
     * Keyed by package name, so a second click on an ad for the same package replaces the first
     * ad's info.
     */
    private static final Map<String, AdInfo> installQueue = new ConcurrentHashMap<>();

    public static void addToInstallQueue(String packageName, AdInfo adInfo) {
        if (!TextUtils.isEmpty(packageName) && adInfo != null) {
            installQueue.put(packageName, adInfo);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data URI is "package:<name>", so its scheme-specific part is the package name.
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        // remove rather than get: an install is reported once, and a later broadcast for that
        // package finds nothing.
        AdInfo adInfo = installQueue.remove(intent.getData().getSchemeSpecificPart());
        if (adInfo != null) {
            AdReporter.reportInstalled(adInfo);
        }
    }
}
