// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: starting succeeds for a
// non-empty app id, at once and without network I/O; until then there is no load manager.
package com.kwad.sdk.api;

import android.content.Context;
import android.text.TextUtils;

public class KsAdSDK {
    private static KsLoadManager loadManager;

    public static boolean init(Context context, SdkConfig config) {
        if (context == null || config == null || TextUtils.isEmpty(config.appId)) {
            return false;
        }
        KsStandIn.appContext = context.getApplicationContext();
        loadManager = new KsLoadManager();
        return true;
    }

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }
}
