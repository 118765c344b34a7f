/*
 * A reward video ad that is loaded singly and shown on an Activity. onRewardVerify reports whether
 * the reward was verified, along with its amount and name. The listener also receives show, bar
 * click, close, completion, error and skip events.
 */
package com.liquid.union.sdk;

import android.app.Activity;

public interface UnionRewardVideoAd extends UnionAd {
    String getId();

    UnionRewardAdInteractionListener getAdInteractionListener();

    void setUnionRewardAdInteractionListener(UnionRewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    interface UnionRewardVideoAdListener {
        void onError(int code, String message);

        void onLoad(UnionRewardVideoAd ad);
    }

    interface UnionRewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();

        void onRewardVerify(boolean rewardVerify, int amount, String name);
    }
}
