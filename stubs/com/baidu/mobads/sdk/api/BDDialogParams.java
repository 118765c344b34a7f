// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api), which no registry serves: download
// dialog settings. The stand-in downloads nothing, so they change nothing here.
package com.baidu.mobads.sdk.api;

public class BDDialogParams {
    private BDDialogParams() {
    }

    public static class Builder {
        public Builder setDlDialogType(int type) {
            return this;
        }

        public Builder setDlDialogAnimStyle(int style) {
            return this;
        }

        public BDDialogParams build() {
            return new BDDialogParams();
        }
    }
}
