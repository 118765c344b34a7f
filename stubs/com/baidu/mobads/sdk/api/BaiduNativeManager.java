// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api), which no registry serves: the feed ad
// loader. loadFeedAd answers on the main thread with one ad, or onNoAd.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class BaiduNativeManager {
    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNoAd(int code, String msg);

        void onNativeFail(int code, String msg);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    private final String unitId;

    public BaiduNativeManager(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void loadFeedAd(RequestParameters parameters, final FeedAdListener listener) {
        BaiduStandIn.post(new Runnable() {
            @Override
            public void run() {
                String refusal = BaiduStandIn.refusal(unitId);
                if (refusal != null) {
                    listener.onNoAd(BaiduStandIn.ERROR_CODE, refusal);
                } else {
                    listener.onNativeLoad(Collections.singletonList(new NativeResponse()));
                }
            }
        });
    }
}
