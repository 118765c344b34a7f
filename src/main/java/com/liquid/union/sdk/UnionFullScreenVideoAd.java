/*
 * A full-screen video ad that is loaded one at a time, since onLoad gets a single ad, and shown on
 * a given Activity. Its interaction listener covers show, bar click, close, completion, error,
 * skip and reward-verify events.
 */
package com.liquid.union.sdk;

import android.app.Activity;

public interface UnionFullScreenVideoAd extends UnionAd {
    String getId();

    UnionFullScreenAdInteractionListener getAdInteractionListener();

    void setUnionFullScreenAdInteractionListener(UnionFullScreenAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);

    interface UnionFullScreenVideoAdListener {
        void onError(int code, String message);

        void onLoad(UnionFullScreenVideoAd ad);
    }

    interface UnionFullScreenAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();

        void onRewardVerify(boolean rewardVerify, int amount, String name);
    }
}
