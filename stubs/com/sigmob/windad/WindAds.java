// Stand-in for the Sigmob ad SDK (com.sigmob.windad), which no registry serves: starting succeeds
// for a non-empty app id, at once and without network I/O.
package com.sigmob.windad;

import android.content.Context;
import android.text.TextUtils;

public class WindAds {
    private static final WindAds INSTANCE = new WindAds();

    public static WindAds sharedAds() {
        return INSTANCE;
    }

    public boolean startWithOptions(Context context, WindAdOptions options) {
        if (options != null && !TextUtils.isEmpty(options.appId)) {
            SigmobStandIn.started = true;
        }
        return SigmobStandIn.started;
    }

    public void setDebugEnable(boolean debug) {
    }
}
