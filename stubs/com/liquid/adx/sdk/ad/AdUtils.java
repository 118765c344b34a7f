// Stand-in for the maker's ad-exchange (ADX) client SDK: checks and the click of the exchange's
// bids. A click is tracked; the stand-in opens no page and starts no download.
package com.liquid.adx.sdk.ad;

import android.view.View;

import com.liquid.adx.sdk.LiquidAdDownloadListener;
import com.liquid.adx.sdk.entity.AdItem;
import com.liquid.adx.sdk.tracker.LiquidAdTracker;

public class AdUtils {

    /** A placeholder bid that hands the slot to a third-party network ("__sdk__tt"...). */
    public static boolean isSdkAd(AdItem.Bid bid) {
        return bid != null && bid.getAdSystem() != null && bid.getAdSystem().startsWith("__sdk__");
    }

    /** A bid with creative assets to show. */
    public static boolean isVaild(AdItem.Bid bid) {
        return bid != null && bid.getAdmnative() != null && bid.getAdmnative().getAssets() != null
                && !bid.getAdmnative().getAssets().isEmpty();
    }

    public static void adClick(View view, AdItem.Bid bid, int area, LiquidAdDownloadListener downloadListener) {
        LiquidAdTracker.click(bid);
    }
}
