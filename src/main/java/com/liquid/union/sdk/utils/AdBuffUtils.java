package com.liquid.union.sdk.utils;

import android.text.TextUtils;

import com.liquid.union.sdk.UnionAd;

import java.util.List;
import java.util.Map;

import ad.waterfall.AdWaterfallManager;

/**
 * Tells whether the video caches of AdWaterfallManager already hold a valid ad of a unit, so
 * that a preload of that unit can be skipped.
 */
public class AdBuffUtils {

    /**
     * A null or empty unit id always gives false.
     */
    public static boolean hasRewardBuff(String unitId) {
        if (TextUtils.isEmpty(unitId)) {
            return false;
        }
        return hasUnit(AdWaterfallManager.rewardVideoCache, unitId)
                || hasUnit(AdWaterfallManager.fullScreenVideoCache, unitId);
    }

    private static boolean hasUnit(Map<Long, ? extends List<? extends UnionAd>> cache, String unitId) {
        for (List<? extends UnionAd> ads : cache.values()) {
            // Walks an array copy, so adds or removes on the list during the loop do not touch the
            // iteration.
            for (UnionAd ad : ads.toArray(new UnionAd[0])) {
                // An entry that is no longer valid does not count. It is skipped here and stays in
                // the cache.
                if (ad != null && ad.getAdInfo() != null && unitId.equals(ad.getAdInfo().getUnitId()) && ad.isValid()) {
                    return true;
                }
            }
        }
        return false;
    }
}
