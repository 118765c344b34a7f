// Stand-in for the maker's ad-exchange (ADX) client SDK: a draw-video ad of the exchange, as the
// union SDK uses it (the app's ad.waterfall.DrawVideoAd renders one from a bid).
package com.liquid.adx.sdk;

import android.view.View;

import java.util.List;

public interface LiquidDrawVideoAd {
    String getPayload();

    String getUuid();

    String getExtraInfo();

    String getId();

    String getTitle();

    double getDuration();

    View getView();

    void render();

    void startVideo();

    void destroy();

    void setInteractionListener(InteractionListener listener);

    interface DrawVideoAdListener {
        void onError(int code, String message);

        void onLoad(List<LiquidDrawVideoAd> ads);
    }

    interface InteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    interface VideoCallbackListener {
        void onVideoAdStartPlay();

        void onVideoAdComplete();

        void onVideoError(int errorCode, int extraCode);
    }
}
