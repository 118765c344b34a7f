/*
 * An interstitial-style ad with render, resume and release calls, plus a type, title and source.
 * It can also hold the network's UnifiedInterstitialAD object through a getter and setter. Its
 * interaction listener reports show, click, close and render results. A load answers with an error
 * or a list of ads.
 */
package com.liquid.union.sdk;

import android.view.View;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import java.util.List;

public interface UnionInteractionAd extends UnionAd {
    void render();

    void resume();

    void release();

    int getType();

    String getTitle();

    String getSource();

    InteractionListener getInteractionListener();

    void setInteractionListener(InteractionListener listener);

    UnifiedInterstitialAD getUnifiedInterstitialAD();

    void setUnifiedInterstitialAD(UnifiedInterstitialAD ad);

    interface UnionInteractionAdListener {
        void onError(int code, String message);

        void onLoad(List<UnionInteractionAd> ads);
    }

    interface InteractionListener {
        void onAdShow(View view);

        void onAdClick(View view);

        void onAdClose();

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
