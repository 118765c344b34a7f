package com.liquid.union.sdk.utils;

/**
 * Counts the reward and full-screen video ads delivered or shown since the process started.
 */
public class UnionRewardAdCountUtils {
    private static int rewardAdCount;

    /**
     * synchronized because ++ on a static int is not atomic, and two threads could otherwise lose
     * a count.
     */
    public static synchronized void addRewardAdCount() {
        rewardAdCount++;
    }
}
