// Stand-in for the maker's ad-exchange (ADX) client SDK: a splash ad of the exchange, as the union
// SDK uses it (the app's ad.waterfall.SplashAdImpl2 renders one from a bid).
package com.liquid.adx.sdk;

import android.view.View;

public interface LiquidSplashAd {
    String getExtraInfo();

    int getType();

    String getUuid();

    View getView();

    void setDownloadListener(LiquidAdDownloadListener downloadListener);

    void setInteractionListener(InteractionListener interactionListener);

    interface InteractionListener {
        void onAdShow(View view);

        void onAdClick(View view);

        void onAdSkip();

        void onAdTimeOver();
    }
}
