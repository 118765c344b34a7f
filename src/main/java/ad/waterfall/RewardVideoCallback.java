/*
 * Contract between a reward-video ad loader and its caller, with load, error, reward and event
 * notifications plus ready and show controls.
 */
package ad.waterfall;

import com.liquid.union.sdk.UnionRewardVideoAd;

import java.util.List;

public interface RewardVideoCallback {
    boolean isReady();

    void show();

    void onAdLoaded(List<String> adSourceList,
                    UnionRewardVideoAd rewardVideoAd);

    void onError(String error);

    void onReward(String configId);

    void onEvent(String eventName, String configId);
}
