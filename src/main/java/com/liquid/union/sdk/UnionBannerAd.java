/*
 * Banner ad type; its listener receives either an error or a list of ads.
 */
package com.liquid.union.sdk;

import java.util.List;

public interface UnionBannerAd extends UnionAd {
    interface UnionBannerAdListener {
        void onError(int code, String message);

        void onLoad(List<UnionBannerAd> ads);
    }
}
