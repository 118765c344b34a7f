package com.liquid.union.sdk;

import ad.waterfall.AdInfo;

/**
 * What every union ad has in common: its report values, its AdInfo and its validity. The caches
 * of AdWaterfallManager sort lists of any ad type through this type.
 */
public interface UnionAd {
    /**
     * These report values are strings, so ordering them as numbers needs parsing first.
     */
    String getCpm();

    String getCacheTime();

    String getWfSort();

    String source();

    AdInfo getAdInfo();

    void setAdInfo(AdInfo adInfo);

    boolean isValid();
}
