// Stand-in for the maker's ad-exchange (ADX) client SDK: the tracking of the exchange's own ads,
// reported through ReportHandler as "adx_<event>".
package com.liquid.adx.sdk.tracker;

import com.liquid.adx.sdk.entity.AdItem;

import java.util.HashMap;
import java.util.Map;

public class LiquidAdTracker {

    private static Map<String, String> params(AdItem.Bid bid) {
        Map<String, String> params = new HashMap<>();
        if (bid != null) {
            params.put("slot_id", String.valueOf(bid.getSlotId()));
            params.put("uuid", bid.getUuid());
        }
        return params;
    }

    private static void track(String event, AdItem.Bid bid) {
        ReportHandler.onEvent("adx_" + event, params(bid));
    }

    public static void fill(AdItem.Bid bid) {
        track("fill", bid);
    }

    public static void show(AdItem.Bid bid) {
        track("show", bid);
    }

    public static void impress(AdItem.Bid bid) {
        track("impress", bid);
    }

    public static void click(AdItem.Bid bid) {
        track("click", bid);
    }

    public static void complete(AdItem.Bid bid) {
        track("complete", bid);
    }

    public static void skip(AdItem.Bid bid) {
        track("skip", bid);
    }

    public static void timeover(AdItem.Bid bid) {
        track("timeover", bid);
    }

    public static void exposure(AdItem.Bid bid, long duration) {
        Map<String, String> params = params(bid);
        params.put("exposure_time", String.valueOf(duration));
        ReportHandler.onEvent("adx_exposure", params);
    }

    public static void jump(AdItem.Bid bid, String packageName, String url, long delay, int installed) {
        Map<String, String> params = params(bid);
        params.put("url", url);
        params.put("installed", String.valueOf(installed));
        ReportHandler.onEvent("adx_jump", params);
    }
}
