// Stand-in for the maker's ad-exchange (ADX) client SDK: the host's handler of the SDK's events.
package com.liquid.adx.sdk;

import java.util.Map;

/**
 * Receives every event that ReportHandler reports (click, exposure and the union SDK's events).
 */
public interface ReportEngine {
    void onEvent(String eventName, Map<String, String> params);
}
