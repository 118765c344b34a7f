/*
 * Configures the union ad SDK and runs the app's ad flows. initAdSdk builds the SDK with the
 * "gdt", "tt" and "ks" app keys and may replace the normal and full-screen slot ids, either from
 * its success callback or from a cached config. The other methods each build a UnionAdSlot and
 * hand it to the SDK's ad manager to preload or show feed, reward or full-screen video, splash and
 * interaction ads. Results come back through SDK listeners, which report analytics events, forward
 * outcomes to the caller's RewardListener or SplashListener, and reset shared state such as
 * BaseApplication.is_watch_video and the CountDownHelper countdown. The slot ids are static, so
 * ads requested before initAdSdk's callback fires use the default values.
 */
package ad.waterfall;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.appbox.baseutils.GlobalConfig;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.ad.AdxHelper;
import com.liquid.adx.sdk.base.AdConfig;
import com.liquid.box.BaseApplication;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionFeedAd;
import com.liquid.union.sdk.UnionFullScreenVideoAd;
import com.liquid.union.sdk.UnionInteractionAd;
import com.liquid.union.sdk.UnionRewardVideoAd;
import com.liquid.union.sdk.UnionSplashAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class AdManager {
    /**
     * Single shared instance, created lazily on the first getInstance call.
     */
    private static AdManager instance;

    /**
     * Static slot ids are read by every caller; within this class only normalSlotId and fullSlotId
     * are reassigned, by the initAdSdk callbacks.
     */
    public static int rewardSlotId = 1208100;

    public static int normalSlotId = 1202100;
    public static int fullSlotId = 1202102;
    public static int interactionSlotId = 1206100;
    /**
     * Instance slot ids for feed and splash requests; splashSlotIdAlt is chosen by showSplashAd
     * when the user preference is not "d", and preloadSplashAd always uses it.
     */
    private int templateFeedSlotId = 1204000;
    private int feedSlotId = 1204001;
    private int splashSlotId = 1203100;
    private int splashSlotIdAlt = 1203101;
    /**
     * Epoch millis of the last interaction-ad close seen by showInteractionAd; 0 means none yet,
     * so the first call always passes the 45 s cooldown check.
     */
    public long lastInteractionTime = 0;


    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * For each network key, an id from AdConfig.getMediaId wins over the ConfigValues fallback
     * whenever it is non-empty; getMediaId is called twice per key, once to test and once to read.
     */
    public void initAdSdk() {
        String gdt_app_id = "";
        if (TextUtils.isEmpty(AdConfig.getMediaId(BaseApplication.getContext(), "gdt"))) {
            gdt_app_id = ConfigValues.getTencentAppId();
        } else {
            gdt_app_id = AdConfig.getMediaId(BaseApplication.getContext(), "gdt");
        }
        Logger.debug("AdManager", "gdt_app_id=" + gdt_app_id);

        String tt_app_id = "";
        if (TextUtils.isEmpty(AdConfig.getMediaId(BaseApplication.getContext(), "tt"))) {
            tt_app_id = ConfigValues.getTtAppId();
        } else {
            tt_app_id = AdConfig.getMediaId(BaseApplication.getContext(), "tt");
        }
        Logger.debug("AdManager", "tt_app_id=" + tt_app_id);

        String ks_app_id = "";
        if (TextUtils.isEmpty(AdConfig.getMediaId(BaseApplication.getContext(), "ks"))) {
            ks_app_id = ConfigValues.getKsAppId();
        } else {
            ks_app_id = AdConfig.getMediaId(BaseApplication.getContext(), "ks");
        }
        Logger.debug("AdManager", "ks_app_id=" + ks_app_id);

        // The SDK is built with the three app keys plus the GlobalConfig channel and device id;
        // the ConfigBack callback decides which slot ids the later load calls use.
        AdUnionTool.initialize(new AdUnionTool.Builder().setBaseUrl("quiz-host.example/").setDebug(false).
                setAppKey("tt", tt_app_id).
                setAppKey("gdt", gdt_app_id).
                setAppKey("ks", ks_app_id).
                setChannel(GlobalConfig.getInstance().getChannel()).
                setDeviceId(GlobalConfig.getInstance().getDeviceId()).
                setContext(BaseApplication.getContext()).build(), new AdxHelper.ConfigBack() {
            @Override
            public void onSuccess(boolean status, long sid_n, long sid_f) {
                // A zero id means the server supplied none, so the current value is kept; for
                // example sid_n=0 and sid_f=1202105 leave normalSlotId at 1202100 and set
                // fullSlotId to 1202105.
                if (sid_n != 0) {
                    normalSlotId = (int) sid_n;
                }
                if (sid_f != 0) {
                    fullSlotId = (int) sid_f;
                }
                Log.d("uad", "success sid_n:" + sid_n + " sid_f:" + sid_f);

                Map<String, String> reportData = new HashMap<>();
                reportData.put("sid_n", String.valueOf(sid_n));
                reportData.put("sid_f", String.valueOf(sid_f));
                // Both raw values are reported, zeros included, so the event shows what the server
                // actually returned.
                EventReporter.reportEvent("u_get_slot_id_right", reportData);
            }

            @Override
            public void onFailed() {
                // Falls back to the cached config under "liquid_ad_config", reading data.as.sid_n
                // and data.as.sid_f and defaulting to 1202100 and 1202102 when those keys are
                // absent.
                String config = PreferenceHelper.getInstance(BaseApplication.getContext()).getString("liquid_ad_config");

                try {
                    JSONObject object = new JSONObject(config);
                    JSONObject data = object.optJSONObject("data");
                    JSONObject slot_arr = data.optJSONObject("as");
                    // Unlike onSuccess, a cached zero is not skipped and will overwrite the slot
                    // id.
                    long sid_n = slot_arr.optLong("sid_n", 1202100);
                    long sid_f = slot_arr.optLong("sid_f", 1202102);
                    normalSlotId = (int) sid_n;
                    fullSlotId = (int) sid_f;
                    Log.d("uad", "failed sid_n:" + sid_n + " sid_f:" + sid_f);
                    Map<String, String> reportData = new HashMap<>();
                    reportData.put("sid_n", String.valueOf(sid_n));
                    reportData.put("sid_f", String.valueOf(sid_f));
                    EventReporter.reportEvent("u_get_slot_id_error", reportData);
                } catch (Exception e) {

                }
            }
        });
    }

    public static int getRewardSlotId() {
        return rewardSlotId;
    }

    /**
     * Returns the current value, which may already have been replaced by initAdSdk.
     */
    public static int getNormalSlotId() {
        return normalSlotId;
    }

    public static int getFullSlotId() {
        return fullSlotId;
    }

    /**
     * Preloads one template feed ad (slot type 0, template 100, express size 300x234) into the
     * SDK's waterfall cache; nothing is returned here.
     */
    public void preloadFeedAd() {
        int slot_id = templateFeedSlotId;
        {
            UnionAdSlot adSlot = new UnionAdSlot.Builder()
                    .setSlotId(slot_id)
                    .setSlotType(0)
                    .setExpressViewSize(300, 234)
                    .setTemplate(100)
                    .setAdCount(1)
                    .build();
            AdUnionTool.getAdTool().getAdManager().preloadFeedWf(adSlot);
        }
    }

    public void loadFeedAdIfEnabled() {
        // Objects.equals makes a null strategyGroup count as "not enabled"; only groups "s3" and
        // "s4" load the two-ad 277x204 feed request.
        if (Objects.equals(AppConfig.strategyGroup, "s3") || Objects.equals(AppConfig.strategyGroup, "s4")) {
            int slot_id = feedSlotId;
            {
                UnionAdSlot adSlot = new UnionAdSlot.Builder()
                        .setSlotId(slot_id)
                        .setExpressViewSize(277, 204)
                        .setAdCount(2)
                        .build();
                AdUnionTool.getAdTool().getAdManager().loadFeedAd(adSlot);
            }
        }
    }

    /**
     * Uses the same slot, size and template as preloadFeedAd but sets no slot type, and hands the
     * loaded result straight to the caller's listener.
     */
    public void loadFeedAdAsync(UnionFeedAd.UnionFeedAdListener listener) {
        int slot_id = templateFeedSlotId;
        {
            UnionAdSlot adSlot = new UnionAdSlot.Builder()
                    .setSlotId(slot_id)
                    .setAdCount(1)
                    .setExpressViewSize(300, 234)
                    .setTemplate(100)
                    .build();
            AdUnionTool.getAdTool().getAdManager().loadFeedAdAsync(adSlot, listener);
        }
    }

    /**
     * Convenience overload that passes allowFallback as false.
     */
    public void showRewardVideo(RewardListener listener, int slot_id, String fCaller) {
        this.showRewardVideo(listener, slot_id, false, fCaller);
    }

    /**
     * Shows a reward video, although the SDK may answer through either listener, and reports every
     * outcome to the caller with fCaller. rewardVerify is a one-element array so the anonymous
     * listeners can write to it. It starts false and stays false unless onRewardVerify runs before
     * the close.
     */
    public void showRewardVideo(RewardListener listener, int slot_id, boolean allowFallback, String fCaller) {
        final boolean[] rewardVerify = {false};
        EventReporter.reportEvent("b_show_reward_ad", null);
        // The notification click intent is set with false while the ad runs and set back with true
        // on close.
        ResidentNotification.updateClickIntent(ActivityTracker.getInstance().getActivity(), false);
        UnionAdSlot adSlot = new UnionAdSlot.Builder()
                .setSlotId(slot_id)
                .setIsForce(allowFallback)
                .build();
        Logger.debug("AdManager", "gotoRewardVideo_2");
        // is_watch_video stays 1 until a terminal callback (error, no ad, video error or close)
        // resets it to 0.
        BaseApplication.is_watch_video = 1;
        CountDownHelper.pauseCountDown();

        // Handles the reward-video path; every error path resets is_watch_video and notifies the
        // caller through onAdError.
        UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener = new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.e("AdLiquid", "错误吗：" + code + " | " + msg);
                HashMap<String, String> params = new HashMap<>();
                params.put("msg", msg);
                params.put("code", "" + code);
                EventReporter.reportEvent("b_reward_ad_error", params);
                BaseApplication.is_watch_video = 0;
                // A null caller listener is allowed, but then the b_look_video_onaderror event is
                // not reported either.
                if (listener != null) {
                    HashMap<String, String> params2 = StatParams.buildParams(null, null, null,
                            null, null);
                    params2.put("ad_status", "onError");
                    params2.put("ad_status_error_code", msg);
                    EventReporter.reportEvent("b_look_video_onaderror", params2);
                    listener.onAdError(fCaller);
                }
                CountDownHelper.stopCountDown();
                Log.e("AdLiquid", "onVideoError ==onError ");
            }

            @Override
            public void onLoad(UnionRewardVideoAd unionRewardVideoAd) {
                // The load event is reported even when no ad came back, with source "no_ad" in
                // that case.
                HashMap<String, String> params0 = StatParams.buildParams(null, null, null, null, null);
                if (unionRewardVideoAd != null) {
                    params0.put("source", unionRewardVideoAd.source());
                } else {
                    params0.put("source", "no_ad");
                }
                params0.put("slot_id", "" + slot_id);
                EventReporter.reportEvent("b_look_video_onload", params0);

                if (unionRewardVideoAd != null) {
                    //获取到广告
                    Log.i("AdLiquid", "激励视频广告请求成功");
                    unionRewardVideoAd.setUnionRewardAdInteractionListener(new UnionRewardVideoAd.UnionRewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            // b_look_video_onadshow1 is reported on every show, while
                            // b_look_video_onadshow is reported only when a caller listener
                            // exists.
                            HashMap<String, String> params3 = StatParams.buildParams(null, null, null,
                                    null, null);
                            params3.put("scence_ad_click", "app");
                            params3.put("source", unionRewardVideoAd.source());
                            params3.put("slot_id", "" + slot_id);
                            EventReporter.reportEvent("b_look_video_onadshow1", params3);
                            if (listener != null) {
                                HashMap<String, String> params2 = StatParams.buildParams(null, null, null,
                                        null, null);
                                params2.put("scence_ad_click", "app");
                                params2.put("source", unionRewardVideoAd.source());
                                params2.put("slot_id", "" + slot_id);
                                EventReporter.reportEvent("b_look_video_onadshow", params2);
                                listener.onAdShow(fCaller);
                            }
                            Log.e("AdLiquid", "onAdShow == ");
                        }

                        @Override
                        public void onAdClose() {

                            // On close the caller gets the verify flag and the ad's cpm string. A
                            // true flag also posts that cpm through postAnswerSelect. The intent
                            // update and the post only happen when a listener exists, while
                            // is_watch_video and the countdown are reset in every case.
                            HashMap<String, String> params3 = StatParams.buildParams(null, null, null,
                                    null, null);
                            params3.put("ad_status", "onAdClose");
                            params3.put("source", unionRewardVideoAd.source());
                            params3.put("slot_id", "" + slot_id);
                            EventReporter.reportEvent("b_look_video_onadclose1", params3);
                            if (listener != null) {
                                HashMap<String, String> params2 = StatParams.buildParams(null, null, null,
                                        null, null);
                                params2.put("ad_status", "onAdClose");
                                params2.put("source", unionRewardVideoAd.source());
                                params2.put("slot_id", "" + slot_id);
                                EventReporter.reportEvent("b_look_video_onadclose", params2);
                                listener.onRewardClosed(fCaller, rewardVerify[0], unionRewardVideoAd.getCpm());
                                ResidentNotification.updateClickIntent(ActivityTracker.getInstance().getActivity(), true);
                                if (rewardVerify[0])
                                    postAnswerSelect(unionRewardVideoAd.getCpm());
                            }

                            BaseApplication.is_watch_video = 0;
                            Log.e("AdLiquid", "onClose == ");
                            CountDownHelper.stopCountDown();

                        }

                        @Override
                        public void onAdVideoBarClick() {
                        }

                        @Override
                        public void onVideoComplete() {
                            if (listener != null) {
                                listener.onVideoComplete(fCaller);
                            }
                            Log.e("AdLiquid", "onComplete == ");
                        }

                        @Override
                        public void onVideoError() {
                            // Reports the playback error and forwards it as onAdError;
                            // is_watch_video is reset here as well.
                            HashMap<String, String> params3 = StatParams.buildParams(null, null, null,
                                    null, null);
                            params3.put("ad_status", "onVideoError");
                            params3.put("source", unionRewardVideoAd.source());
                            params3.put("slot_id", "" + slot_id);
                            EventReporter.reportEvent("b_look_video_onadvideoerror1", params3);
                            if (listener != null) {
                                HashMap<String, String> params2 = StatParams.buildParams(null, null, null,
                                        null, null);
                                params2.put("ad_status", "onVideoError");
                                params2.put("source", unionRewardVideoAd.source());
                                params2.put("slot_id", "" + slot_id);
                                EventReporter.reportEvent("b_look_video_onadvideoerror", params2);
                                listener.onAdError(fCaller);
                            }

                            BaseApplication.is_watch_video = 0;
                            Log.e("AdLiquid", "onVideoError == ");
                        }

                        @Override
                        public void onSkippedVideo() {
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify1, int amount, String msg) {
                            Log.e("AdLiquid", "onRewardVerify == ");
                            rewardVerify[0] = rewardVerify1;
                        }
                    });
                    // The ad is shown on the activity ActivityTracker reports at load time, not at
                    // request time.
                    unionRewardVideoAd.showRewardVideoAd(ActivityTracker.getInstance().getActivity());
                } else {//失败情况处理
                    // A null ad is handled like an error: the caller gets onAdError, the countdown
                    // stops and is_watch_video returns to 0.
                    if (listener != null) {
                        HashMap<String, String> params2 = StatParams.buildParams(null, null, null,
                                null, null);
                        params2.put("ad_status", "noAd");
                        EventReporter.reportEvent("b_look_video_onaderror", params2);
                        listener.onAdError(fCaller);
                    }
                    CountDownHelper.stopCountDown();
                    BaseApplication.is_watch_video = 0;
                    Log.e("AdLiquid", "onVideoError else ==onError ");
                }
            }
        };

        // Mirrors rewardListener for the full-screen path, sharing rewardVerify and the caller
        // listener. Source comes from getAdInfo().getSource(), and no slot_id or "1"-suffixed
        // events are reported.
        UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenListener = new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.e("AdLiquid", "错误吗：" + code + " | " + msg);
                HashMap<String, String> params = new HashMap<>();
                params.put("msg", msg);
                params.put("code", "" + code);
                EventReporter.reportEvent("b_reward_ad_error", params);
                if (listener != null) {
                    HashMap<String, String> params2 = StatParams.buildParams(null, null, null,
                            null, null);
                    params2.put("ad_status", "onError");
                    params2.put("ad_status_error_code", msg);
                    EventReporter.reportEvent("b_look_video_onaderror", params2);
                    listener.onAdError(fCaller);
                }
                CountDownHelper.stopCountDown();
                BaseApplication.is_watch_video = 0;
                Log.e("AdLiquid", "onVideoError ==onError ");
            }

            @Override
            public void onLoad(UnionFullScreenVideoAd unionFullScreenVideoAd) {
                HashMap<String, String> params0 = StatParams.buildParams(null, null, null, null, null);
                if (unionFullScreenVideoAd != null) {
                    // The load event carries no slot_id on this path, unlike the reward-video
                    // onLoad.
                    params0.put("source", unionFullScreenVideoAd.getAdInfo().getSource());
                } else {
                    params0.put("source", "no_ad");
                }
                EventReporter.reportEvent("b_look_video_onload", params0);
                if (unionFullScreenVideoAd != null) {
                    //获取到广告
                    Log.i("AdLiquid", "激励视频广告请求成功");
                    unionFullScreenVideoAd.setUnionFullScreenAdInteractionListener(new UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            if (listener != null) {
                                HashMap<String, String> params2 = StatParams.buildParams(null, null, null,
                                        null, null);
                                params2.put("scence_ad_click", "app");
                                params2.put("source", unionFullScreenVideoAd.getAdInfo().getSource());
                                EventReporter.reportEvent("b_look_video_onadshow", params2);
                                listener.onAdShow(fCaller);
                            }
                            Log.e("AdLiquid", "onAdShow == ");
                        }

                        @Override
                        public void onAdClose() {
                            if (listener != null) {
                                ResidentNotification.updateClickIntent(ActivityTracker.getInstance().getActivity(), true);

                                HashMap<String, String> params2 = StatParams.buildParams(null, null, null,
                                        null, null);
                                params2.put("ad_status", "onAdClose");
                                params2.put("source", unionFullScreenVideoAd.getAdInfo().getSource());
                                EventReporter.reportEvent("b_look_video_onadclose", params2);
                                // Same rule as the reward path: a true verify flag posts the cpm
                                // through postAnswerSelect.
                                listener.onRewardClosed(fCaller, rewardVerify[0], unionFullScreenVideoAd.getCpm());
                                if (rewardVerify[0])
                                    postAnswerSelect(unionFullScreenVideoAd.getCpm());

                            }
                            BaseApplication.is_watch_video = 0;
                            CountDownHelper.stopCountDown();
                            // This update runs whether or not a listener exists, so with a
                            // listener the intent is set to true twice.
                            ResidentNotification.updateClickIntent(ActivityTracker.getInstance().getActivity(), true);
                            Log.e("AdLiquid", "onClose == ");

                        }

                        @Override
                        public void onVideoComplete() {
                            if (listener != null) {
                                listener.onVideoComplete(fCaller);
                            }
                            Log.e("AdLiquid", "onComplete == ");
                        }

                        @Override
                        public void onVideoError() {
                            if (listener != null) {
                                HashMap<String, String> params2 = StatParams.buildParams(null, null, null,
                                        null, null);
                                params2.put("ad_status", "onVideoError");
                                params2.put("source", unionFullScreenVideoAd.getAdInfo().getSource());
                                EventReporter.reportEvent("b_look_video_onadvideoerror", params2);
                                listener.onAdError(fCaller);
                            }
                            BaseApplication.is_watch_video = 0;
                            Log.e("AdLiquid", "onVideoError == ");
                        }

                        @Override
                        public void onSkippedVideo() {
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify1, int amount, String msg) {
                            Log.e("AdLiquid", "onRewardVerify == ");
                            rewardVerify[0] = rewardVerify1;
                        }

                        @Override
                        public void onAdVideoBarClick() {
                        }
                    });
                    // Shown on the activity ActivityTracker reports when the ad loads.
                    unionFullScreenVideoAd.showFullScreenVideoAd(ActivityTracker.getInstance().getActivity());
                } else {//失败情况处理
                    // With no ad, the caller gets onAdError and the shared state is reset, as in
                    // the reward path.
                    if (listener != null) {
                        HashMap<String, String> params2 = StatParams.buildParams(null, null, null,
                                null, null);
                        params2.put("ad_status", "noAd");
                        EventReporter.reportEvent("b_look_video_onaderror", params2);
                        listener.onAdError(fCaller);
                    }
                    CountDownHelper.stopCountDown();
                    BaseApplication.is_watch_video = 0;
                    Log.e("AdLiquid", "onVideoError else ==onError ");
                }
            }
        };
        // Both listeners are handed to one load call; either way the outcome reaches the same
        // RewardListener with the same fCaller.
        AdUnionTool.getAdTool().getAdManager().loadUnionVideoAd(adSlot, rewardListener, fullScreenListener);
    }

    /**
     * Splash outcomes; onTimeout also covers a render that fails.
     */
    public interface SplashListener {
        /**
         * Raised from the splash ad's onAdShow callback.
         */
        void onShow();

        /**
         * Raised when the user skips the splash ad.
         */
        void onSkip();

        /**
         * Raised when the splash ad's countdown ends.
         */
        void onTimeOver();

        /**
         * Raised when the SDK reports a load error; the code and message are only logged, not
         * passed on.
         */
        void onError();

        /**
         * Raised by the SDK's request timeout; the wait comes from the slot's configured timeout
         * read in showSplashAd.
         */
        void onTimeout();
    }

    /**
     * Loads a splash ad into adContainer and reports the outcome through listener, which may be
     * null. Clicks are only logged and never forwarded.
     */
    public void showSplashAd(ViewGroup adContainer, SplashListener listener) {
        Logger.debug("AdLiquid", "loadSplashAd 加载开屏广告");

        int slot_id = splashSlotId;
       // The preference defaults to "d" when unset; for example a missing key gives splashSlotId,
       // while any other stored value such as "x" gives splashSlotIdAlt.
       if (!Objects.equals(PrefsHelper.getString("file_user_data", "key_show_splash_ad", "d"), "d")) {
            slot_id = splashSlotIdAlt;
        }
        UnionAdSlot adSlot = new UnionAdSlot.Builder()
                .setSlotId(slot_id)
                .build();

        // The timeout is looked up for the chosen slot and passed to loadSplashAd, so each slot
        // can have its own wait.
        long timeout = AdTool.getAdTool().getAdxManager().getSlotTimeout(slot_id);
        AdUnionTool.getAdTool().getAdManager().loadSplashAd(adSlot, new UnionSplashAd.UnionSplashAdListener() {
            @Override
            public void onError(int code, String msg) {
                //广告展示错误回调
                Logger.debug("AdLiquid", code + ":" + msg);
                if (listener != null)
                    listener.onError();
            }

            @Override
            public void onTimeout() {
                Logger.debug("AdLiquid", "splash ad request timeout");
                if (listener != null)
                    listener.onTimeout();
            }

            @Override
            public void onLoad(UnionSplashAd unionSplashAd) {
                // The interaction listener is attached before render() is called, so it is already
                // in place when the ad is displayed.
                unionSplashAd.setInteractionListener(new UnionSplashAd.InteractionListener() {

                    @Override
                    public void onAdShow(View view) {
                        //广告展示回调
                        Logger.debug("AdLiquid", "开屏广告展示");
                        if (listener != null)
                            listener.onShow();
                    }

                    @Override
                    public void onAdClick(View view) {
                        //广告点击回调
                        Logger.debug("AdLiquid", "开屏广告点击");
                    }

                    @Override
                    public void onAdSkip() {
                        //广告跳过回调
                        Logger.debug("AdLiquid", "开屏广告跳过");
                        if (listener != null)
                            listener.onSkip();
                    }

                    @Override
                    public void onAdTimeOver() {
                        //广告展示倒计时结束回调
                        Logger.debug("AdLiquid", "开屏广告倒计时结束");
                        if (listener != null)
                            listener.onTimeOver();
                    }

                });
                //广告加载成功，展示广告
                boolean success = unionSplashAd.render(adContainer);
                // A false render result is reported as onTimeout, so the caller sees one callback
                // for both failure cases.
                if (!success) {
                    if (listener != null)
                        listener.onTimeout();
                }
            }

            @Override
            public boolean isSupportZoomOut() {
                // Zoom-out is declined, which leaves onZoomOut with nothing to do.
                return false;
            }

            @Override
            public void onZoomOut() {
            }
        }, timeout);
    }

    /**
     * Posts the given index with a fixed question_id of "1". Both video close handlers pass the
     * ad's cpm string here.
     */
    public void postAnswerSelect(String index) {
        HashMap<String, String> request = new HashMap();
        request.put("index", index);
        request.put("question_id", "1");
        PostRequest postRequest = RetrofitHttpManager.post("https://api.quiz-host.example/game/answer_select");
        postRequest.params(request).execute(new TongdunInfoCallBack() {
            @Override
            public void onSuccess(Object data) {
                // The response is cast to String and handed to the parent callback's onSuccess
                // through handleSuccess.
                handleSuccess((String) data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleSuccess(String o) {
                super.onSuccess(o);

            }
        });
    }

    /**
     * Each method receives the fCaller given to showRewardVideo, so one listener can tell apart
     * several callers.
     */
    public interface RewardListener {
        void onAdShow(String fCaller);

        void onVideoComplete(String fCaller);

        /**
         * rewardVerify is the last value from onRewardVerify, false if none arrived, and cpm is
         * the shown ad's cpm string.
         */
        void onRewardClosed(String fCaller, boolean rewardVerify, String cpm);

        /**
         * Raised for a load error, for an empty load, and for a playback error.
         */
        void onAdError(String fCaller);
    }

    /**
     * Preloads one interaction ad into the SDK's waterfall cache; showInteractionAdNow calls it
     * again after a failed request.
     */
    public void preloadInteractionAd() {
        UnionAdSlot adSlot = new UnionAdSlot.Builder()
                .setSlotId(interactionSlotId)
                .setAdCount(1)
                .build();
        AdUnionTool.getAdTool().getAdManager().preloadInteractionAdWf(adSlot);
    }

    /**
     * Always preloads splashSlotIdAlt, whatever the splash preference says, using that slot's own
     * timeout.
     */
    public void preloadSplashAd() {
        int slot_id = splashSlotIdAlt;
        UnionAdSlot adSlot = new UnionAdSlot.Builder()
                .setSlotId(slot_id)
                .build();
        long timeout = AdTool.getAdTool().getAdxManager().getSlotTimeout(slot_id);
        AdUnionTool.getAdTool().getAdManager().preloadSplashAdWf(adSlot, timeout);
    }

    /**
     * Skips the ad when adsDisabled is 1 or within 45000 ms of the last close. For example, with a
     * close at t=100000 a call at 130000 (30000 elapsed) returns, while one at 146000 (46000
     * elapsed) proceeds.
     */
    public void showInteractionAd(String fCaller) {
        if (AppConfig.adsDisabled == 1) {
            return;
        }
        if (System.currentTimeMillis() - lastInteractionTime < 45000) {
            return;
        }
        // The countdown is paused before the request, and every failure path and the close call
        // stopCountDown.
        CountDownHelper.pauseCountDown();
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("from", fCaller);
            EventReporter.reportEvent("show_interaction", params);
        }
        UnionAdSlot adSlot = new UnionAdSlot.Builder()
                .setSlotId(interactionSlotId)
                .setOrientation(1)
                .build();

        UnionInteractionAd.UnionInteractionAdListener listener = new UnionInteractionAd.UnionInteractionAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d("UAD", "插屏广告请求失败  " + s);
                CountDownHelper.stopCountDown();
            }

            // Only the first ad in the list is rendered; a null or empty list just stops the
            // countdown.
            @Override
            public void onLoad(List<UnionInteractionAd> list) {
                if (list == null || list.size() == 0) {
                    CountDownHelper.stopCountDown();
                    return;
                }
                UnionInteractionAd unionInteractionAd = list.get(0);
                if (unionInteractionAd != null) {
                    Log.d("UAD", "插屏广告请求成功,在合适的地方调用render方法");
                    unionInteractionAd.setInteractionListener(new UnionInteractionAd.InteractionListener() {
                        @Override
                        public void onAdShow(View view) {
                            Log.d("UAD", "onAdShow");
                        }

                        @Override
                        public void onAdClick(View view) {
                            Log.d("UAD", "onAdClick");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d("UAD", "onAdClose");
                            // Only a real close starts the cooldown; failed loads and render
                            // failures leave lastInteractionTime unchanged.
                            lastInteractionTime = System.currentTimeMillis();
                            CountDownHelper.stopCountDown();
                        }

                        @Override
                        public void onRenderFail(View view, String s, int i) {
                            Log.d("UAD", "onRenderFail");
                            CountDownHelper.stopCountDown();
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            Log.d("UAD", "插屏广告onRenderSuccess成功,width=" + width + " height=" + height);
                        }
                    });
                    unionInteractionAd.render();
                } else {
                    CountDownHelper.stopCountDown();
                }
            }
        };

        AdUnionTool.getAdTool().getAdManager().loadInteractionExpressAdAsync(adSlot, listener);
    }

    /**
     * Same as showInteractionAd but with no cooldown check, so it neither reads nor updates
     * lastInteractionTime. A request error also starts a fresh preload.
     */
    public void showInteractionAdNow(String fCaller) {
        if (AppConfig.adsDisabled == 1) {
            return;
        }
        CountDownHelper.pauseCountDown();
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("from", fCaller);
            EventReporter.reportEvent("show_interaction", params);
        }
        UnionAdSlot adSlot = new UnionAdSlot.Builder()
                .setSlotId(interactionSlotId)
                .setOrientation(1)
                .build();

        UnionInteractionAd.UnionInteractionAdListener listener = new UnionInteractionAd.UnionInteractionAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d("UAD", "插屏广告请求失败  " + s);
                preloadInteractionAd();
                CountDownHelper.stopCountDown();
            }

            @Override
            public void onLoad(List<UnionInteractionAd> list) {
                if (list == null || list.size() == 0) {
                    CountDownHelper.stopCountDown();
                    return;
                }
                UnionInteractionAd unionInteractionAd = list.get(0);
                if (unionInteractionAd != null) {
                    Log.d("UAD", "插屏广告请求成功,在合适的地方调用render方法");
                    unionInteractionAd.setInteractionListener(new UnionInteractionAd.InteractionListener() {
                        @Override
                        public void onAdShow(View view) {
                            Log.d("UAD", "onAdShow");
                        }

                        @Override
                        public void onAdClick(View view) {
                            Log.d("UAD", "onAdClick");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d("UAD", "onAdClose");
                            CountDownHelper.stopCountDown();
                        }

                        @Override
                        public void onRenderFail(View view, String s, int i) {
                            Log.d("UAD", "onRenderFail");
                            CountDownHelper.stopCountDown();
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            Log.d("UAD", "插屏广告onRenderSuccess成功,width=" + width + " height=" + height);
                        }
                    });
                    unionInteractionAd.render();
                } else {
                    CountDownHelper.stopCountDown();
                }
            }
        };

        AdUnionTool.getAdTool().getAdManager().loadInteractionExpressAdAsync(adSlot, listener);
    }
}
