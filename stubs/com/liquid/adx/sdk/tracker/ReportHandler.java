// Stand-in for the maker's ad-exchange (ADX) client SDK: where every ad event ends. It logs the
// event (tag "ADX_REPORT") and hands it to the host's ReportEngine when one is set; it sends
// nothing to the ad server.
package com.liquid.adx.sdk.tracker;

import android.util.Log;

import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.ReportEngine;

import java.util.Map;

public class ReportHandler {

    public static void onEvent(String eventName, Map<String, String> params) {
        Log.d("ADX_REPORT", eventName + " " + params);
        ReportEngine engine = AdTool.getAdTool() == null ? null : AdTool.getAdTool().getReportEngine();
        if (engine != null) {
            engine.onEvent(eventName, params);
        }
    }
}
