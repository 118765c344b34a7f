/*
 * Sends ad analytics events by building a string-to-string map of parameters and passing it with
 * an event name to ReportHandler.onEvent. Most ad lifecycle methods start from
 * buildParams(adInfo), which copies many AdInfo fields plus device-check flags into a new map,
 * then add event-specific keys. Slot-level, SDK-level and dialog events build smaller maps of
 * their own because they have no AdInfo. The class keeps no state: every call creates its own map.
 * Clicks and impressions are also forwarded to UroiHelper, and clicks queue the download package
 * with InstalledReceiver.
 */
package ad.waterfall;

import android.text.TextUtils;
import android.util.Log;

import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.ad.AdxHelper;
import com.liquid.adx.sdk.tracker.ReportHandler;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.adx.sdk.utils.AdxCheatingCheckUtils;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionFullScreenVideoAd;
import com.liquid.union.sdk.UnionRewardVideoAd;
import com.liquid.union.sdk.UnionSplashAd;
import com.liquid.union.sdk.receiver.InstalledReceiver;
import com.qq.e.comm.util.VideoAdValidity;

import java.util.HashMap;
import java.util.Map;

public class AdReporter {

    public static void reportConfigReload(){
        // buildParams(null) returns an empty map, so this event carries no parameters.
        ReportHandler.onEvent("ad_reload_config", buildParams(null));
    }

    /**
     * A null message or source is stored as a null map value; only the numeric arguments are
     * converted with String.valueOf.
     */
    public static void reportAdError(long slotId, String source , int errorCode , String message){
        Map<String, String> params = buildParams(null);
        params.put("slot_id", String.valueOf(slotId));
        params.put("source", source);
        params.put("error_code", String.valueOf(errorCode));
        params.put("error_message", message);
        ReportHandler.onEvent("ad_error", params);
    }

    public static void reportSlotInfo(UnionAdSlot slot, String origin) {
        // Null slots, slots whose getRty_cn() is 1, and bidding slots produce no ad_slot event at
        // all.
        if (slot == null || slot.getRty_cn() == 1 || slot.isBiddingSlot()) {
            return;
        }

        // Starts from a plain map instead of buildParams because there is no AdInfo; req_count is
        // turned into text by string concatenation.
        Map<String, String> params = new HashMap<>();
        params.put("is_fs", slot.getIs_fs());
        params.put("slot_id", String.valueOf(slot.getSlotId()));
        params.put("ad_count", String.valueOf(slot.getAdCount()));
        params.put("source", origin);
        params.put("wf_switch", slot.getWf_switch());
        params.put("wf_sort", slot.getWf_sort());
        params.put("cpm", slot.getCpm());
        params.put("req_count", slot.getReq_count() + "");

        ReportHandler.onEvent("ad_slot", params);
    }

    public static void reportSlotIgnored(UnionAdSlot slot, String origin, int errorCode) {
    }

    /**
     * Uses the same "ad_error" event name as reportAdError; this variant adds unitId and cpm when
     * a slot is given. A null slot still reports source and error fields.
     */
    public static void reportSlotError(UnionAdSlot slot, String origin, int errorCode, String errorMessage) {
        Map<String, String> params = buildParams(null);

        if (slot != null) {
            params.put("slot_id", String.valueOf(slot.getSlotId()));
            params.put("unitId", slot.getUnitId());
        }

        params.put("source", origin);
        params.put("error_code", String.valueOf(errorCode));
        params.put("error_message", errorMessage);
        if (slot != null) {
            params.put("cpm", slot.getCpm());
        }
        ReportHandler.onEvent("ad_error", params);
    }

    public static void reportNoShowValidity(VideoAdValidity validity) {
        // Reports only when validity is null or its name differs from VALID's string form. A null
        // validity sends the event without error_message.
        if (validity == null || !VideoAdValidity.VALID.toString().equals(validity.name())) {
            Map<String, String> params = new HashMap<>();
            params.put("source", "gdt");
            if (validity != null) {
                params.put("error_message", validity.getMessage());
            }
            ReportHandler.onEvent("ad_no_show", params);
        }
    }

    public static void reportFill(AdInfo adInfo) {

        ReportHandler.onEvent("ad_fill", buildParams(adInfo));
    }

    public static void reportExposure(AdInfo adInfo, long exposureTime) {

        Map<String, String> params = buildParams(adInfo);
        params.put("exposure_time", String.valueOf(exposureTime));
        ReportHandler.onEvent("ad_exposure", params);
    }

    /**
     * The event name is the uuid argument itself, not a fixed string.
     */
    public static void reportCompareCpm(AdInfo adInfo, UnionRewardVideoAd rewardAd, String uuid) {
        Map<String, String> params = buildParams(adInfo);

        // Any exception here is swallowed, for example one from a null adInfo, so the event is
        // still sent with whatever keys were added before it.
        try {
            if (rewardAd == null) {
                // With no reward ad to compare against, the slot's average CPM from the ADX
                // manager is reported instead.
                params.put("compare_cpm", "" + AdTool.getAdTool().getAdxManager().getAvgCpm(adInfo.getSlotId()));
            } else {
                params.put("compare_cpm", rewardAd.getAdInfo().getCpm());
                params.put("compare_unitId", rewardAd.getAdInfo().getUnitId());
            }
        } catch (Exception e) {
        }
        ReportHandler.onEvent(uuid, params);
    }

    /**
     * Carries only source and, when adInfo is given, slot_id, not the full buildParams set.
     */
    public static void reportNoShow(AdInfo adInfo, String source) {
        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        if (adInfo != null) {
            params.put("slot_id", String.valueOf(adInfo.getSlotId()));
        }

        ReportHandler.onEvent("ad_no_show", params);
    }

    /**
     * Accepts any object and checks it against three ad wrapper types and AdInfo. For a wrapper,
     * it takes the wrapper's AdInfo and copies the wrapper's cache time into it. Null or
     * unrecognised objects report with empty params. An exception anywhere in the body cancels the
     * event silently.
     */
    public static void reportCacheTimeout(Object ad) {
        AdInfo adInfo = null;
        try {
            if (ad != null && ad instanceof UnionRewardVideoAd) {
                adInfo = ((UnionRewardVideoAd) ad).getAdInfo();
                if (adInfo != null) BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.getSlotId());

                String cacheTime = ((UnionRewardVideoAd) ad).getCacheTime();
                // Writing the cache time onto the AdInfo is what makes buildParams emit it as
                // cache_time.
                adInfo.setCacheTime(cacheTime);
            }
            if (ad != null && ad instanceof UnionSplashAd) {
                adInfo = ((UnionSplashAd) ad).getAdInfo();
                if (adInfo != null) BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.getSlotId());

                String cacheTime = ((UnionSplashAd) ad).getCacheTime();
                adInfo.setCacheTime(cacheTime);
            }
            if (ad != null && ad instanceof UnionFullScreenVideoAd) {
                adInfo = ((UnionFullScreenVideoAd) ad).getAdInfo();
                if (adInfo != null) BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.getSlotId());

                String cacheTime = ((UnionFullScreenVideoAd) ad).getCacheTime();
                adInfo.setCacheTime(cacheTime);
            }

            // A bare AdInfo is reported with the cache_time it already holds.
            if (ad != null && ad instanceof AdInfo) {
                adInfo = (AdInfo) ad;
                if (adInfo != null) BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.getSlotId());

            }

            ReportHandler.onEvent("ad_cache_timeout", buildParams(adInfo));
        } catch (Exception e) {
        }
    }

    public static void reportInit(String sourceName, int isSuccess, String errMsg) {
        Map<String, String> params = buildParams(null);
        params.put("source", sourceName);
        // The int is sent unchanged, so callers decide what counts as success.
        params.put("init_success", String.valueOf(isSuccess));
        params.put("error_message", errMsg);
        ReportHandler.onEvent("ad_init", params);
    }

    public static void reportDownloadDialogClick() {

        // A fresh empty map, not buildParams, so no device or ad fields are attached.
        ReportHandler.onEvent("ad_dialog_download_btn_click", new HashMap<String, String>());
    }

    /**
     * Unlike reportSlotInfo, this applies no getRty_cn() or bidding filter, and it adds unitId and
     * rty_cn but omits req_count.
     */
    public static void reportRealSlot(UnionAdSlot slot, String source) {
        if (slot != null) {
            Map<String, String> params = new HashMap<>();
            params.put("is_fs",slot.getIs_fs());
            params.put("slot_id", String.valueOf(slot.getSlotId()));
            params.put("unitId", slot.getUnitId());
            params.put("ad_count", String.valueOf(slot.getAdCount()));
            params.put("source", source);
            params.put("cpm", slot.getCpm());
            params.put("wf_switch", slot.getWf_switch());
            params.put("wf_sort", slot.getWf_sort());
            params.put("rty_cn", slot.getRty_cn() + "");
            ReportHandler.onEvent("ad_real_slot", params);
        }
    }

    public static void reportShow(AdInfo adInfo) {

        Map<String, String> params = buildParams(adInfo);
        // bx_info is added only when non-empty, so the key is absent for null or "".
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getBxInfo())) {
            params.put("bx_info", adInfo.getBxInfo());
        }
        ReportHandler.onEvent("ad_show", params);
    }

    public static void reportFillSame(AdInfo adInfo) {

        ReportHandler.onEvent("ad_fill_same", buildParams(adInfo));
    }

    public static void reportClick(AdInfo adInfo) {
        Map<String, String> params = buildParams(adInfo);
        // The package is queued before the event is sent. A null adInfo still sends ad_click with
        // empty params and passes null to UroiHelper.
        if (adInfo != null) {
            String downloadPkgName = adInfo.getDownloadPkgName();
            Log.d("UAD_LOG", "点击了广告,准备加入安装队列 " + downloadPkgName);
            InstalledReceiver.addToInstallQueue(downloadPkgName, adInfo);
        }
        ReportHandler.onEvent("ad_click", params);

        // The boolean is false for clicks and true in reportImpress, which is the only difference
        // between the two UroiHelper calls.
        UroiHelper.reportUroi(adInfo, false);
    }

    public static void reportImpress(AdInfo adInfo) {

        ReportHandler.onEvent("ad_impress", buildParams(adInfo));

        UroiHelper.reportUroi(adInfo, true);
    }

    public static void reportComplete(AdInfo adInfo) {

        ReportHandler.onEvent("ad_complete", buildParams(adInfo));
    }

    public static void reportClose(AdInfo adInfo) {

        ReportHandler.onEvent("ad_close", buildParams(adInfo));
    }

    public static void reportReward(AdInfo adInfo) {

        ReportHandler.onEvent("ad_reward", buildParams(adInfo));
    }

    public static void reportSkip(AdInfo adInfo) {

        ReportHandler.onEvent("ad_skip", buildParams(adInfo));
    }

    public static void reportTimeover(AdInfo adInfo) {

        ReportHandler.onEvent("ad_timeover", buildParams(adInfo));
    }

    public static void reportDownloadStart(AdInfo adInfo) {

        ReportHandler.onEvent("ad_download_start", buildParams(adInfo));
    }

    public static void reportInstallStart(AdInfo adInfo) {

        ReportHandler.onEvent("ad_install_start", buildParams(adInfo));
    }

    public static void reportInstalled(AdInfo adInfo) {
        Map<String, String> params = buildParams(adInfo);
        // Installed and not-installed outcomes share the "ad_installed" event and differ only in
        // install_sr, 1 here and 0 in reportNotInstalled.
        params.put("install_sr", "1");
        ReportHandler.onEvent("ad_installed", params);
    }

    public static void reportNotInstalled(AdInfo adInfo) {

        Map<String, String> params = buildParams(adInfo);
        params.put("install_sr", "0");
        ReportHandler.onEvent("ad_installed", params);
    }

    /**
     * Returns a new mutable map on every call so callers can add keys. A null adInfo gives an
     * empty map, and getters that return null become null values.
     */
    private static Map<String, String> buildParams(AdInfo adInfo) {
        Map<String, String> params = new HashMap<>();
        if (adInfo != null) {


            params.put("is_fs", adInfo.getIsFs());
            params.put("slot_id", String.valueOf(adInfo.getSlotId()));
            params.put("source", adInfo.getSource());
            params.put("uuid", adInfo.getUuid());
            params.put("is_force", adInfo.isForce() + "");
            params.put("unitId", adInfo.getUnitId());
            params.put("scene", String.valueOf(adInfo.getScene()));
            params.put("origin", adInfo.getOrigin());
            params.put("app_info", adInfo.getAppInfo());
            params.put("web_info", adInfo.getWebInfo());
            params.put("download_pkg_name", adInfo.getDownloadPkgName());
            params.put("download_app_name", adInfo.getDownloadAppName());
            params.put("link", adInfo.getLink());
            params.put("title", adInfo.getTitle());
            params.put("is_app", String.valueOf(adInfo.isDownloadAd()));
            params.put("video_duration", String.valueOf(adInfo.getVideoDuration()));
            params.put("img", adInfo.getImg());
            params.put("video", adInfo.getVideo());
            params.put("type", String.valueOf(adInfo.getType()));
            params.put("ecpm", String.valueOf(adInfo.getEcpm()));
            params.put("ecpm_level", adInfo.getEcpmLevel());
            params.put("wf_sort", adInfo.getWfSort());
            params.put("wf_switch", adInfo.getWfSwitch());
            params.put("cpm", adInfo.getCpm());
            params.put("req_count", adInfo.getReqCount() + "");

            params.put("cache_time", adInfo.getCacheTime());
            params.put("app_category_name", adInfo.getAppCategoryName());
            params.put("demoUrl", adInfo.getDemoUrl());
            params.put("ad_company", adInfo.getAdCompany());
            // Computed live from the AdTool context on each call, unlike the static isWifiProxy
            // flag read further down.
            params.put("wifi_proxy", AdxHelper.isWifiProxy(AdTool.getAdTool().getContext()) + "");

            // resp_time is omitted when the load duration is zero or negative.
            if (adInfo.getLoadDuration() > 0)
                params.put("resp_time", adInfo.getLoadDuration() + "");
            // ymb_source is added only when the source equals "ymb", ignoring case.
            if ("ymb".equalsIgnoreCase(adInfo.getSource())) {

                params.put("ymb_source", adInfo.getYmbSource());
            }

            params.put("rty_cn", adInfo.getRetryCount() + "");
            params.put("request_id", adInfo.getRequestId());
            params.put("tag_id", adInfo.getTagId());
            params.put("is_bidding_ad", adInfo.getIsBiddingAd() + "");
            params.put("origin_slotId", adInfo.getOriginSlotId() + "");

            params.put("ad_cache_num", adInfo.getAdCacheNum() + "");

            // These flags are read from static fields at the moment the map is built, so the event
            // carries whatever values those fields hold then.
            params.put("isUserUsbDebug",AdxCheatingCheckUtils.isUserUsbDebug + "");
            params.put("serviceCounts",AdxCheatingCheckUtils.serviceCounts + "");
            params.put("isHook",AdxCheatingCheckUtils.isHook +"");
            params.put("isEmulator",AdxCheatingCheckUtils.isEmulator + "");
            params.put("isRunningInVirtualApk",AdxCheatingCheckUtils.isRunningInVirtualApk + "");
            params.put("isWifiProxy",AdxCheatingCheckUtils.isWifiProxy + "");
            params.put("isVPN",AdxCheatingCheckUtils.isVPN + "");
            params.put("isXposedExistAndDisableIt",AdxCheatingCheckUtils.isXposedExistAndDisableIt + "");
            params.put("isRoot",AdxCheatingCheckUtils.isRoot + "");
        }

        return params;
    }
}
