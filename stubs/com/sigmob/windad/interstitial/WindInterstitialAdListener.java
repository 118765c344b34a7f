// Stand-in for the Sigmob ad SDK (com.sigmob.windad), which no registry serves: interstitial events.
package com.sigmob.windad.interstitial;

import com.sigmob.windad.WindAdError;

public interface WindInterstitialAdListener {
    void onInterstitialAdLoadSuccess(WindInterstitialAd ad, WindInterstitialAdRequest request);

    void onInterstitialAdPreLoadSuccess(WindInterstitialAd ad, WindInterstitialAdRequest request);

    void onInterstitialAdPreLoadError(WindInterstitialAd ad, WindInterstitialAdRequest request, WindAdError error);

    void onInterstitialAdLoadError(WindInterstitialAd ad, WindInterstitialAdRequest request, WindAdError error);

    void onInterstitialAdShow(WindInterstitialAd ad, WindInterstitialAdRequest request);

    void onInterstitialAdClicked(WindInterstitialAd ad, WindInterstitialAdRequest request);

    void onInterstitialAdPlayEnd(WindInterstitialAd ad, WindInterstitialAdRequest request);

    void onInterstitialAdPlayError(WindInterstitialAd ad, WindInterstitialAdRequest request, WindAdError error, String sessionId);

    void onInterstitialAdClose(WindInterstitialAd ad, WindInterstitialAdRequest request);
}
