// Stand-in for the maker's ad-exchange (ADX) client SDK: the exchange's own feed ad, a plain view
// with its title.
package com.liquid.adx.sdk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.UUID;

public class LiquidFeedAd {
    private final LiquidAdSlot slot;
    private final String uuid = UUID.randomUUID().toString();

    public LiquidFeedAd(LiquidAdSlot slot) {
        this.slot = slot;
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onLoad(List<LiquidFeedAd> ads);
    }

    /** Empty for the exchange's own ad; a third-party placeholder would carry "__sdk__tt" and the like. */
    public String getPayload() {
        return "";
    }

    public String getUuid() {
        return uuid;
    }

    public String getExtraInfo() {
        return "";
    }

    public View getView(Context context) {
        TextView view = new TextView(context);
        view.setText("ADX ad " + slot.getSlotId());
        return view;
    }
}
