// Stand-in for the Sigmob ad SDK (com.sigmob.windad), which no registry serves: reward video events.
package com.sigmob.windad.rewardedVideo;

import com.sigmob.windad.WindAdError;

public interface WindRewardedVideoAdListener {
    void onVideoAdLoadSuccess(WindRewardedVideoAd ad, WindRewardInfo info, WindRewardAdRequest request);

    void onVideoAdPreLoadSuccess(WindRewardedVideoAd ad, WindRewardAdRequest request);

    void onVideoAdPreLoadFail(WindRewardedVideoAd ad, WindRewardAdRequest request, WindAdError error);

    void onVideoAdLoadError(WindRewardedVideoAd ad, WindRewardInfo info, WindRewardAdRequest request, WindAdError error);

    void onVideoAdPlayStart(WindRewardedVideoAd ad, WindRewardInfo info, WindRewardAdRequest request);

    void onVideoAdClicked(WindRewardedVideoAd ad, WindRewardInfo info, WindRewardAdRequest request);

    void onVideoAdPlayClicked(WindRewardedVideoAd ad, WindRewardInfo info, WindRewardAdRequest request);

    void onVideoAdPlayEnd(WindRewardedVideoAd ad, WindRewardInfo info, WindRewardAdRequest request);

    void onVideoAdPlayError(WindRewardedVideoAd ad, WindRewardInfo info, WindRewardAdRequest request, WindAdError error, String sessionId);

    void onVideoAdPlayClosed(WindRewardedVideoAd ad, WindRewardInfo info, WindRewardAdRequest request);
}
