/*
 * A splash ad that render draws into a caller's container, returning a boolean result. It can also
 * hold the network's SplashAD or TTSplashAd object. The load listener adds timeout and zoom-out
 * callbacks, and isSupportZoomOut lets the listener say whether zoom-out applies.
 */
package com.liquid.union.sdk;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.splash.SplashAD;

public interface UnionSplashAd extends UnionAd {
    boolean render(ViewGroup container);

    InteractionListener getInteractionListener();

    void setInteractionListener(InteractionListener listener);

    SplashAD getSplashAD();

    void setSplashAd(SplashAD splashAd);

    TTSplashAd getTTSplashAd();

    interface UnionSplashAdListener {
        void onError(int code, String message);

        void onLoad(UnionSplashAd ad);

        void onTimeout();

        boolean isSupportZoomOut();

        void onZoomOut();
    }

    interface InteractionListener {
        void onAdShow(View view);

        void onAdClick(View view);

        void onAdSkip();

        void onAdTimeOver();
    }
}
