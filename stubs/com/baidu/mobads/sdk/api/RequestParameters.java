// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api), which no registry serves: feed request
// settings. The stand-in downloads nothing, so they change nothing here.
package com.baidu.mobads.sdk.api;

public class RequestParameters {
    private RequestParameters() {
    }

    public static class Builder {
        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
