/*
 * Adapts union-style ad slots and listeners to the AdTool adx manager. Each load method copies a
 * UnionAdSlot into a LiquidAdSlot, starts the SDK request, and wraps each returned ad in
 * DrawVideoAdImpl, FeedAdImpl or RewardVideoAdImpl along with an AdInfo built from the same slot.
 * Results go to one of two listeners. A supplied RewardVideoCallback takes failures and
 * placeholder payloads as waterfall events, and the union listener is used only when no callback
 * is given. initSdk passes the configuration to AdTool.initialize, and every load reaches the SDK
 * through AdTool.getAdTool().
 */
package ad.waterfall;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.LiquidAdSlot;
import com.liquid.adx.sdk.LiquidDrawVideoAd;
import com.liquid.adx.sdk.LiquidFeedAd;
import com.liquid.adx.sdk.LiquidRewardVideoAd;
import com.liquid.adx.sdk.ReportEngine;
import com.liquid.adx.sdk.ad.AdxHelper;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionDrawVideoAd;
import com.liquid.union.sdk.UnionFeedAd;
import com.liquid.union.sdk.UnionRewardVideoAd;
import com.liquid.union.sdk.utils.UnionRewardAdCountUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; every member is static, so callers need no instance and each call is independent
 * of the others.
 */
public class AdBridge {

    //初始化
    public static void initSdk(Context context, String baseUrl, String deviceId, boolean isDebug, String channel, ReportEngine reportEngine,
                               boolean isHostApp, AdxHelper.ConfigBack configBack) {
        // The SDK reports the result of initialization through configBack. isHostApp is passed on
        // as the multi-process support flag.
        AdTool.initialize(new AdTool.Builder()
                .setDebug(isDebug)   //日志开关
                .setChannel(channel)  //渠道号
                .setContext(context)
                .setBaseUrl(baseUrl)  //域名服务器
                .setReportEngine(reportEngine)    //点击上报，曝光上报处理对象
                .supportMultiProcess(isHostApp)
                .setDeviceId(deviceId)   //设备id
                .build(), configBack);
    }


    /**
     * Sends getAdCount() separate requests for the same slot, and each response is handled on its
     * own. With adCount 3 the union listener can receive up to three onLoad or onError calls. With
     * adCount 0 or below, no request is made and no listener is called.
     */
    public static void loadDrawVideoAd2(final UnionAdSlot unionAdSlot,
                                        final UnionDrawVideoAd.UnionDrawVideoAdListener unionDrawVideoAdListener,
                                        final RewardVideoCallback bdDrawVideoAdListener) {
        // A null slot is reported only to the union listener; the waterfall callback gets nothing
        // in this case.
        if (unionAdSlot == null) {
            if (unionDrawVideoAdListener != null){
                unionDrawVideoAdListener.onError(-1, "请求Liquid视频流广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求Liquid视频流广告 unionAdSlot = null");
            return;
        }
        Log.d("UAD_LOG", "请求Liquid视频流广告 adCount = " + unionAdSlot.getAdCount());
        // Only the slot id, app info, web info and plugin flag go to the SDK. The express view
        // size stays on unionAdSlot and is applied later to each ad's AdInfo.
        LiquidAdSlot liquidAdSlot = new LiquidAdSlot.Builder()
                .setSlotId(unionAdSlot.getSlotId())  //广告位id
                .setAppInfo(unionAdSlot.getAppInfo())
                .setWebInfo(unionAdSlot.getWebInfo())
                .setPlugin(unionAdSlot.isPlugin())
                .build();
        for (int i = 0; i < unionAdSlot.getAdCount(); i++){
            AdTool.getAdTool().getAdxManager().loadDrawVideoAd(liquidAdSlot, new LiquidDrawVideoAd.DrawVideoAdListener() {
                @Override
                public void onError(int i, String s) {
                    // The waterfall callback takes priority. When it is present, the union
                    // listener never sees the error, and the code and message only reach the log.
                    if (bdDrawVideoAdListener != null){  //liquid 监听
                        bdDrawVideoAdListener.onEvent("__sdk__tt", "adx");
                    } else if (unionDrawVideoAdListener != null){
                        unionDrawVideoAdListener.onError(i, s);
                    }
                    Log.e("UAD_LOG", "请求Liquid视频流广告失败 " + i + " : " + s);
                }

                @Override
                public void onLoad(List<LiquidDrawVideoAd> list) {
                    // A null or empty result is handled like a request error: the callback gets
                    // the same fixed event pair, and the union listener gets code -1.
                    if (list == null || list.size() == 0){
                        if (bdDrawVideoAdListener != null){
                            bdDrawVideoAdListener.onEvent("__sdk__tt", "adx");
                        } else if (unionDrawVideoAdListener != null){
                            unionDrawVideoAdListener.onError(-1, "请求Liquid视频流广告无返回数据");
                        }
                        Log.e("UAD_LOG", "请求Liquid视频流广告无返回数据");
                        return;
                    }
                    List<UnionDrawVideoAd> drawVideoAds = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++){
                        LiquidDrawVideoAd liquidDrawVideoAd = list.get(i);
                        // Null entries are skipped without reporting anything, so they neither
                        // fail the response nor add to the delivered list.
                        if (liquidDrawVideoAd == null){
                            continue;
                        }
                        String payload = liquidDrawVideoAd.getPayload();
                        // For draw ads, both an empty payload and the value "ownflow" count as a
                        // real fill; any other payload is a placeholder.
                        if (TextUtils.isEmpty(payload) || "ownflow".equals(payload)){
                            AdInfo info = new AdInfo(unionAdSlot.getSlotId(), "");
                            info.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                            info.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                            // The adapter wraps list.get(i), the same object as liquidDrawVideoAd.
                            // It carries the original union slot as well as the new AdInfo.
                            DrawVideoAdImpl adapter = new DrawVideoAdImpl(list.get(i), info, unionAdSlot);
                            // Adapters are collected only for the union listener. Without one the
                            // list stays empty and is never delivered.
                            if (unionDrawVideoAdListener != null){
                                drawVideoAds.add(adapter);
                            }
                            Log.d("UAD_LOG", "请求Liquid视频流流广告成功 " + adapter.toString());
                        } else {  //占位符
                            // The first placeholder ends handling of this response before onLoad
                            // is reached. For a list of [fill, placeholder], the callback (if
                            // present) gets onEvent, or else the union listener gets onError, and
                            // the fill wrapped just before it is not delivered.
                            if (bdDrawVideoAdListener != null){  //liquid 监听
                                bdDrawVideoAdListener.onEvent(payload, liquidDrawVideoAd.getExtraInfo());
                            } else if (unionDrawVideoAdListener != null){
                                unionDrawVideoAdListener.onError(-1, "请求Liquid视频流广告返回占位符");
                            }
                            Log.d("UAD_LOG", "请求Liquid视频流广告返回占位符");
                            return;
                        }
                    }  //遍历
                    // Reached only when every entry was null or a fill. A list made only of nulls
                    // gives onLoad with an empty list.
                    if (unionDrawVideoAdListener != null){
                        unionDrawVideoAdListener.onLoad(drawVideoAds);
                    }
                }
            });
        }  //循环加载flow
    }


    /**
     * Follows the same steps as loadDrawVideoAd2, with one request per getAdCount(). The
     * differences are the feed types, the extra template field on AdInfo, and a stricter rule for
     * what counts as a fill.
     */
    public static void loadFeedAd2(final UnionAdSlot unionAdSlot,
                                           final UnionFeedAd.UnionFeedAdListener unionFeedAdListener,
                                           final RewardVideoCallback bdFeedAdListener) {  //请求liqiud信息流
        // As with draw ads, a null slot is reported only to the union listener.
        if (unionAdSlot == null) {
            if (unionFeedAdListener != null){
                unionFeedAdListener.onError(-1, "请求Liquid信息流广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求Liquid信息流广告 unionAdSlot = null");
            return;
        }
        Log.d("UAD_LOG", "请求Liquid信息流广告 adCount = " + unionAdSlot.getAdCount());
        LiquidAdSlot liquidAdSlot = new LiquidAdSlot.Builder()
                .setSlotId(unionAdSlot.getSlotId())  //广告位id
                .setAppInfo(unionAdSlot.getAppInfo())
                .setWebInfo(unionAdSlot.getWebInfo())
                .setPlugin(unionAdSlot.isPlugin())
                .build();
        for (int i = 0; i < unionAdSlot.getAdCount(); i++){
            AdTool.getAdTool().getAdxManager().loadFeedAd(liquidAdSlot, new LiquidFeedAd.FeedAdListener() {
                @Override
                public void onError(int i, String s) {
                    // When the waterfall callback exists it gets the fixed event pair instead of
                    // the SDK's code and message, which are only logged.
                    if (bdFeedAdListener != null){  //liquid 监听
                        bdFeedAdListener.onEvent("__sdk__tt", "adx");
                    } else if (unionFeedAdListener != null){
                        unionFeedAdListener.onError(i, s);
                    }
                    Log.e("UAD_LOG", "请求Liquid广告失败 " + i + " : " + s);
                }

                @Override
                public void onLoad(List<LiquidFeedAd> list) {
                    // An empty or null list is treated the same as a request error.
                    if (list == null || list.size() == 0){
                        if (bdFeedAdListener != null){
                            bdFeedAdListener.onEvent("__sdk__tt", "adx");
                        } else if (unionFeedAdListener != null){
                            unionFeedAdListener.onError(-1, "请求Liquid信息流广告无返回数据");
                        }
                        Log.e("UAD_LOG", "请求Liquid信息流广告无返回数据");
                        return;
                    }
                    List<UnionFeedAd> feedAds = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++){
                        LiquidFeedAd liquidFeedAd = list.get(i);
                        if (liquidFeedAd == null){
                            continue;
                        }
                        String payload = liquidFeedAd.getPayload();
                        // Unlike the draw path, only an empty payload counts as a fill here;
                        // "ownflow" takes the placeholder branch.
                        if (TextUtils.isEmpty(payload)){
                            AdInfo adInfo = new AdInfo(unionAdSlot.getSlotId(), "");
                            adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                            adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                            // The feed AdInfo also carries the slot's template, which the draw
                            // path does not set.
                            adInfo.setTemplate(unionAdSlot.getTemplate());
                            FeedAdImpl adapter = new FeedAdImpl(list.get(i), adInfo, unionAdSlot);
                            if (unionFeedAdListener != null){
                                feedAds.add(adapter);
                            }
                            Log.d("UAD_LOG", "请求Liquid信息流广告成功 " + adapter.toString());
                        } else {  //占位符
                            // A placeholder returns at once, so no onLoad is sent for this
                            // response even if earlier entries were fills.
                            if (bdFeedAdListener != null){  //liquid 监听
                                bdFeedAdListener.onEvent(payload, liquidFeedAd.getExtraInfo());
                            } else if (unionFeedAdListener != null){
                                unionFeedAdListener.onError(-1, "请求Liquid信息流广告返回占位符");
                            }
                            Log.d("UAD_LOG", "请求Liquid信息流广告返回占位符");
                            return;
                        }
                    }  //遍历
                    // All non-null entries were fills. The list may still be empty if every entry
                    // was null.
                    if (unionFeedAdListener != null){
                        unionFeedAdListener.onLoad(feedAds);
                    }
                }
            });
        }  //循环加载flow
    }

    /**
     * Sends exactly one request; getAdCount() is only logged here. The waterfall callback is
     * consulted only while its isReady() is false. isRewardAdCountFilter goes to the SDK and also
     * decides whether a successful load is counted locally.
     */
    public static void loadRewardVideoAd3(final UnionAdSlot unionAdSlot, String source,
                                          final UnionRewardVideoAd.UnionRewardVideoAdListener unionRewardVideoAdListener,
                                          final RewardVideoCallback bdRewardVideoAdListener, String todayAllParam,
                                          final boolean isRewardAdCountFilter) {  //请求liquid激励视频
        if (unionAdSlot == null) {
            if (unionRewardVideoAdListener != null){
                unionRewardVideoAdListener.onError(-1, "请求Liquid激励视频广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求Liquid激励视频广告 unionAdSlot = null");
            return;
        }
        BLogger.d("UAD_LOG", "请求Liquid激励视频广告 adCount = " + unionAdSlot.getAdCount());
        LiquidAdSlot liquidAdSlot = new LiquidAdSlot.Builder()
                .setSlotId(unionAdSlot.getSlotId())  //广告位id
                .setOrientation(unionAdSlot.getOrientation())
                .setAppInfo(unionAdSlot.getAppInfo())
                .setWebInfo(unionAdSlot.getWebInfo())
                .setPlugin(unionAdSlot.isPlugin())
                .build();
        // These waterfall fields are copied onto the slot after build(), so the SDK request
        // carries the same cache time, cpm, sort, retry and timing values as the union slot.
        liquidAdSlot.setCache_time(unionAdSlot.getCache_time());
        liquidAdSlot.setCpm(unionAdSlot.getCpm());
        // wf_sort is sent as a string made by concatenation, so a sort value of 2 becomes "2".
        liquidAdSlot.setWf_sort("" + unionAdSlot.getWf_sort());
        liquidAdSlot.setValid_time(unionAdSlot.getValid_time());
        liquidAdSlot.setWf_switch(unionAdSlot.getWf_switch());
        liquidAdSlot.setSource(source);
        liquidAdSlot.setIs_fs(unionAdSlot.getIs_fs());
        liquidAdSlot.setIs_force(unionAdSlot.isIs_force());
        liquidAdSlot.setUnitId(unionAdSlot.getUnitId());
        liquidAdSlot.setRty_cn(unionAdSlot.getRty_cn());
        liquidAdSlot.setStartFetchTime(unionAdSlot.getStartFetchTime());
        liquidAdSlot.setReq_count(unionAdSlot.getReq_count());

            AdTool.getAdTool().getAdxManager().loadRewardVideoAd(liquidAdSlot, new LiquidRewardVideoAd.RewardVideoAdListener() {
                @Override
                public void onError(int i, String s) {
                    // Once the callback reports ready, later errors fall through to the union
                    // listener, if there is one, instead of reaching the waterfall.
                    if (bdRewardVideoAdListener != null && !bdRewardVideoAdListener.isReady()){  //liquid 监听
                        bdRewardVideoAdListener.onError(source);
                    } else if (unionRewardVideoAdListener != null){
                        unionRewardVideoAdListener.onError(i, s);
                    }
                    Log.e("UAD_LOG", "请求Liquid激励视频广告失败 " + i + " : " + s);
                }

                @Override
                public void onLoad(LiquidRewardVideoAd liquidRewardVideoAd) {
                    // A null ad is handled like a failed request: the waterfall callback gets
                    // onError(source) while it is not ready, otherwise the union listener gets an
                    // error.
                    if (liquidRewardVideoAd == null){
                        if (bdRewardVideoAdListener != null && !bdRewardVideoAdListener.isReady()){
                            bdRewardVideoAdListener.onError(source);
                        } else if (unionRewardVideoAdListener != null){
                            unionRewardVideoAdListener.onError(-1, "请求Liquid激励视频广告无返回数据");
                        }
                        Log.e("UAD_LOG", "请求Liquid激励视频广告无返回数据");
                        return;
                    }
                    // The backup list is checked before the payload. A non-empty list takes
                    // priority whatever the payload holds.
                    List<String> backPayloadList = liquidRewardVideoAd.getAdxBackupList();
                    String payload = liquidRewardVideoAd.getPayload();
                    BLogger.d("UAD_LOG", "choose payload=" + (backPayloadList == null ? 0 : backPayloadList.size()));
                    // With a backup list, a callback that is not ready first gets onAdLoaded with
                    // the list and a wrapped ad, then onReward with the ad's extra info. The union
                    // listener can only receive an error here, never onLoad.
                    if (backPayloadList != null && backPayloadList.size() != 0){
                        if (bdRewardVideoAdListener != null && !bdRewardVideoAdListener.isReady()){
                                // This AdInfo holds only the slot id and express size, without the
                                // waterfall statistics that the fill path adds below.
                                AdInfo adInfo = new AdInfo(unionAdSlot.getSlotId(), "");
                                adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                                adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                                RewardVideoAdImpl adapter = new RewardVideoAdImpl(liquidRewardVideoAd, adInfo);
                                bdRewardVideoAdListener.onAdLoaded(backPayloadList, adapter);
                                bdRewardVideoAdListener.onReward(liquidRewardVideoAd.getExtraInfo());
                                Log.d("UAD_LOG", "backupListener1:" + bdRewardVideoAdListener.getClass().getName());
                        } else if (unionRewardVideoAdListener != null){
                            unionRewardVideoAdListener.onError(-1, "请求Liquid激励视频广告返回占位符3");
                        }
                        Log.d("UAD_LOG", "请求Liquid激励视频广告返回占位符4");
                        return;
                    }
                    // As with draw ads, an empty payload or "ownflow" is a real fill; any other
                    // payload goes to the placeholder branch.
                    if (TextUtils.isEmpty(payload) || "ownflow".equals(payload)){
                        AdInfo info = new AdInfo(unionAdSlot.getSlotId(), "");
                        info.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                        info.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                            // Copies the waterfall statistics onto AdInfo so the delivered ad
                            // carries its cpm, sort position, validity, source, retries and
                            // whether the load was forced.
                            info.setCpm(unionAdSlot.getCpm());
                            info.setWfSwitch(unionAdSlot.getWf_switch());
                            info.setWfSort(unionAdSlot.getWf_sort());
                            info.setValidTime(unionAdSlot.getValid_time());
                            info.setSource(source);
                            // Load duration is measured from the slot's fetch start to now. A
                            // start of 1000 and a current time of 1350 give 350 ms.
                            info.setLoadDuration(System.currentTimeMillis() - unionAdSlot.getStartFetchTime());  //时间差
                            info.setReqCount(unionAdSlot.getReq_count());
                            info.setRetryCount(unionAdSlot.getRty_cn());
                            info.setForce(unionAdSlot.isIs_force());
                        RewardVideoAdImpl adapter = new RewardVideoAdImpl(liquidRewardVideoAd, info);
                        // The union listener gets the ad before the count changes. The reward ad
                        // count goes up only when the filter flag is false and a union listener
                        // exists.
                        if (unionRewardVideoAdListener != null){
                            unionRewardVideoAdListener.onLoad(adapter);
                            if (!isRewardAdCountFilter) {
                                UnionRewardAdCountUtils.addRewardAdCount();
                            }
                        }
                        BLogger.d("UAD_LOG", "请求Liquid激励视频广告成功 " + adapter.toString());
                        // show is called without the isReady check that guards the failure and
                        // placeholder paths, so it fires even after the waterfall callback has
                        // finished.
                        if (bdRewardVideoAdListener != null){
                            bdRewardVideoAdListener.show();
                        }
                    } else {  //占位符
                        // Here a placeholder is forwarded as an event with its payload and extra
                        // info, but only while the callback is not ready. Otherwise the union
                        // listener gets error -1.
                        if (bdRewardVideoAdListener != null && !bdRewardVideoAdListener.isReady()){  //liquid 监听
                            bdRewardVideoAdListener.onEvent(payload, liquidRewardVideoAd.getExtraInfo());
                        } else if (unionRewardVideoAdListener != null){
                            unionRewardVideoAdListener.onError(-1, "请求Liquid激励视频广告返回占位符1");
                        }
                        BLogger.d("UAD_LOG", "请求Liquid激励视频广告返回占位符2");
                    }
                }
            }, isRewardAdCountFilter);
    }
}
