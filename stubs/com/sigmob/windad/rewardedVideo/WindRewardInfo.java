// Stand-in for the Sigmob ad SDK (com.sigmob.windad), which no registry serves: the reward state of
// a play, handed to the reward video callbacks.
package com.sigmob.windad.rewardedVideo;

public class WindRewardInfo {
    private final boolean complete;

    WindRewardInfo(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}
