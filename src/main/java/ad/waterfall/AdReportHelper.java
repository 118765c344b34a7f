/*
 * Two static event-logging hooks for slot and ad events; both bodies do nothing.
 */
package ad.waterfall;

import com.liquid.union.sdk.UnionAdSlot;

public class AdReportHelper {

    public static void logAdEvent(long slotId, String source, int adType, String code) {
    }

    public static void logSlotEvent(UnionAdSlot ad, String source, int adType, String code) {
    }
}
