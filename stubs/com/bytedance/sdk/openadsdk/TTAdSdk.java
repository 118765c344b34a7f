// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: starting
// succeeds for a non-empty app id, at once and without network I/O.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public class TTAdSdk {
    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, TTAdConfig config) {
        init(context, config, null);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        boolean started = context != null && config != null && !TextUtils.isEmpty(config.appId);
        if (started) {
            PangleStandIn.appContext = context.getApplicationContext();
        }
        if (callback != null) {
            if (started) {
                callback.success();
            } else {
                callback.fail(PangleStandIn.ERROR_CODE, "empty app id");
            }
        }
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
