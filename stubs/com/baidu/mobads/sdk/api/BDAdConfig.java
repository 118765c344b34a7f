// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api), which no registry serves: the start
// settings. init() starts the SDK when the app id is not empty, at once and without network I/O.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.text.TextUtils;

public class BDAdConfig {
    private final String appsid;

    private BDAdConfig(String appsid) {
        this.appsid = appsid;
    }

    public void init() {
        if (!TextUtils.isEmpty(appsid)) {
            BaiduStandIn.started = true;
        }
    }

    public static class Builder {
        private String appsid;

        public Builder setAppsid(String appsid) {
            this.appsid = appsid;
            return this;
        }

        public Builder setAppName(String appName) {
            return this;
        }

        public Builder setDialogParams(BDDialogParams params) {
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(appsid);
        }
    }
}
