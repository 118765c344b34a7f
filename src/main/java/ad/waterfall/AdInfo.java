/*
 * Each static factory wraps one network's loaded ad into an AdInfo through of(), which fixes the
 * slot, the unit and a source tag: tt for Pangle, gdt for GDT, ks for Kuaishou, ssp for Baidu and
 * smb for Sigmob. Only a few factories read anything from the ad itself: the title, the video
 * length and whether a click downloads an app. The rest use the ad argument only to pick the
 * overload. Waterfall, cache and report values are then set through the setters, while the uuid is
 * fixed for each instance.
 */
package ad.waterfall;

import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;

import java.util.UUID;

/**
 * One ad's data: where it was loaded (slot, unit, network, request), the waterfall values it was
 * loaded with, what the network tells of it, and the values the reports carry. The factories
 * start one from a network's ad; the loaders fill in the rest.
 */
public class AdInfo {
    /**
     * Fixed by the constructor; unlike the unit id, nothing here changes it afterwards.
     */
    private long slotId;
    private String unitId;
    /**
     * Network tag set by the factories; null when an AdInfo is built through the public
     * constructor and setSource is not called.
     */
    private String source;
    /**
     * A fresh random UUID per object, so two AdInfo for the same slot and unit still differ by
     * this id; it has no setter.
     */
    private final String uuid = UUID.randomUUID().toString();
    private String requestId;
    private String appInfo;
    private String webInfo;
    /**
     * Kept as text, apart from the integer ecpm; getSummary prints it as null when it was never
     * set.
     */
    private String cpm;
    private String wfSort;
    private String wfSwitch;
    private long validTime;
    private long loadDuration;
    private int reqCount;
    private int retryCount;
    private boolean force;
    private int template;
    private float expressViewWidth;
    private float expressViewHeight;
    private int screenType;
    private int scene;
    /**
     * Set only by the Pangle express, Pangle full-screen and Kuaishou draw factories; 0 for every
     * other ad.
     */
    private int type;
    /**
     * Set only by the two GDT overloads taking fullScreen: 1 when it is true, else 0; every other
     * factory leaves 0.
     */
    private int showMode;
    private String extra;
    private String showSource;
    private String cacheTime;
    private int ecpm;
    private String ecpmLevel;
    private boolean isBiddingAd;
    private int adCacheNum;
    private long originSlotId;
    private String adId;
    /**
     * Filled only from a Pangle feed or draw ad and from a GDT unified native ad, and then only
     * when the ad is not null.
     */
    private String title;
    /**
     * Set only from a Pangle feed or draw ad, converted to milliseconds.
     */
    private long videoDuration;
    /**
     * True only for a Pangle ad whose interaction type is download, or for a GDT unified native ad
     * that is an app ad; false for Kuaishou, Baidu and Sigmob ads.
     */
    private boolean downloadAd;
    private String downloadAppName;
    private String downloadPkgName;
    private String isFs;
    private String origin;
    private String link;
    private String img;
    private String video;
    private String appCategoryName;
    private String demoUrl;
    private String adCompany;
    private String bxInfo;
    private String ymbSource;
    private String tagId;
    private String mediaExtraId;

    /**
     * Leaves the source and every other value at its default; the factories add the source through
     * of().
     */
    public AdInfo(long slotId, String unitId) {
        this.slotId = slotId;
        this.unitId = unitId;
    }

    /**
     * Shared start of every factory: a new AdInfo for the slot and unit, with its network tag.
     */
    private static AdInfo of(long slotId, String unitId, String source) {
        AdInfo info = new AdInfo(slotId, unitId);
        info.source = source;
        return info;
    }

    // Pangle (tt)

    public static AdInfo fromExpressAd(long slotId, String unitId, int type, TTNativeExpressAd ad) {
        AdInfo info = of(slotId, unitId, "tt");
        info.type = type;
        // A null ad gives false rather than a NullPointerException, because the && stops before
        // getInteractionType.
        info.downloadAd = ad != null && ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD;
        return info;
    }

    /**
     * Unlike the express and video factories, this one copies the title and the video length as
     * well as the download flag.
     */
    public static AdInfo fromFeedAd(long slotId, String unitId, TTFeedAd ad) {
        AdInfo info = of(slotId, unitId, "tt");
        // With a null ad the title stays null, the video length 0 and downloadAd false.
        if (ad != null) {
            info.title = ad.getTitle();
            // Scaled from seconds to ms, and the cast drops any fraction: 15.5 gives 15500, 0.0004
            // gives 0.
            info.videoDuration = (long) (ad.getVideoDuration() * 1000);
            info.downloadAd = ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD;
        }
        return info;
    }

    public static AdInfo fromDrawFeedAd(long slotId, String unitId, TTDrawFeedAd ad) {
        // A draw ad is passed on as a TTFeedAd, so it gets the same title, length and download
        // values and the tt tag.
        return fromFeedAd(slotId, unitId, ad);
    }

    /**
     * The full-screen video type is kept as passed; only the download flag is read from the ad.
     */
    public static AdInfo fromFullScreenVideoAd(long slotId, String unitId, int type, TTFullScreenVideoAd ad) {
        AdInfo info = of(slotId, unitId, "tt");
        info.type = type;
        info.downloadAd = ad != null && ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD;
        return info;
    }

    public static AdInfo fromRewardVideoAd(long slotId, String unitId, TTRewardVideoAd ad) {
        AdInfo info = of(slotId, unitId, "tt");
        info.downloadAd = ad != null && ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD;
        return info;
    }

    public static AdInfo fromSplashAd(long slotId, String unitId, TTSplashAd ad) {
        AdInfo info = of(slotId, unitId, "tt");
        info.downloadAd = ad != null && ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD;
        return info;
    }

    // GDT (gdt)

    public static AdInfo create(long slotId, String unitId, UnifiedBannerView ad) {
        // Nothing is read from the banner; the parameter only selects this overload and its gdt
        // tag.
        return of(slotId, unitId, "gdt");
    }

    public static AdInfo create(long slotId, String unitId, NativeExpressADView ad) {
        return of(slotId, unitId, "gdt");
    }

    public static AdInfo create(long slotId, String unitId, NativeUnifiedADData ad) {
        AdInfo info = of(slotId, unitId, "gdt");
        // Reads the title and isAppAd only when the ad is present; isAppAd takes the place of
        // Pangle's interaction type as the download flag.
        if (ad != null) {
            info.title = ad.getTitle();
            info.downloadAd = ad.isAppAd();
        }
        return info;
    }

    /** A draw-video ad; fullScreen makes it shown full screen. */
    public static AdInfo create(long slotId, String unitId, boolean fullScreen, NativeUnifiedADData ad) {
        // Builds on the three-argument form, so title and downloadAd are filled the same way
        // before showMode is set.
        AdInfo info = create(slotId, unitId, ad);
        info.showMode = fullScreen ? 1 : 0;
        return info;
    }

    /** An interstitial; fullScreen makes it shown full screen rather than as a pop-up. */
    public static AdInfo create(long slotId, String unitId, UnifiedInterstitialAD ad, boolean fullScreen) {
        // Unlike the draw-video form, nothing is read from the interstitial, so title stays null
        // and downloadAd false.
        AdInfo info = of(slotId, unitId, "gdt");
        info.showMode = fullScreen ? 1 : 0;
        return info;
    }

    public static AdInfo create(long slotId, String unitId, RewardVideoAD ad) {
        return of(slotId, unitId, "gdt");
    }

    public static AdInfo create(long slotId, String unitId, SplashAD ad) {
        return of(slotId, unitId, "gdt");
    }

    // Kuaishou (ks)

    public static AdInfo create(long slotId, String unitId, KsFeedAd ad) {
        return of(slotId, unitId, "ks");
    }

    public static AdInfo create(long slotId, String unitId, int type, KsDrawAd ad) {
        // The caller's type is stored as given; the draw ad itself is not read.
        AdInfo info = of(slotId, unitId, "ks");
        info.type = type;
        return info;
    }

    public static AdInfo create(long slotId, String unitId, KsFullScreenVideoAd ad) {
        return of(slotId, unitId, "ks");
    }

    public static AdInfo create(long slotId, String unitId, KsInterstitialAd ad) {
        return of(slotId, unitId, "ks");
    }

    public static AdInfo create(long slotId, String unitId, KsRewardVideoAd ad) {
        return of(slotId, unitId, "ks");
    }

    public static AdInfo create(long slotId, String unitId, KsSplashScreenAd ad) {
        return of(slotId, unitId, "ks");
    }

    // Baidu (ssp)

    public static AdInfo fromNativeResponse(long slotId, String unitId, NativeResponse ad) {
        // Baidu ads keep only the slot, the unit and the ssp tag; nothing is read from the
        // response.
        return of(slotId, unitId, "ssp");
    }

    public static AdInfo fromFullScreenVideoAd(long slotId, String unitId, FullScreenVideoAd ad) {
        return of(slotId, unitId, "ssp");
    }

    public static AdInfo fromRewardVideoAd(long slotId, String unitId, RewardVideoAd ad) {
        return of(slotId, unitId, "ssp");
    }

    // Sigmob (smb)

    public static AdInfo fromWindInterstitialAd(long slotId, String unitId, WindInterstitialAd ad) {
        // Sigmob ads likewise carry only the slot, the unit and the smb tag.
        return of(slotId, unitId, "smb");
    }

    public static AdInfo fromWindRewardedVideoAd(long slotId, String unitId, WindRewardedVideoAd ad) {
        return of(slotId, unitId, "smb");
    }

    /** One line for the logs. */
    public String getSummary() {
        // Fields are joined by string concatenation, so unset ones print as null: slot 7, unit u1
        // and a tt ad with no cpm or sort give slot=7 unit=u1 source=tt cpm=null wf_sort=null.
        return "slot=" + slotId + " unit=" + unitId + " source=" + source + " cpm=" + cpm + " wf_sort=" + wfSort;
    }

    public long getSlotId() {
        return slotId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getSource() {
        return source;
    }

    /**
     * Overrides the tag a factory set; getSummary and the ad wrappers' source() read the new
     * value.
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The same value for the whole life of the object.
     */
    public String getUuid() {
        return uuid;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public String getWebInfo() {
        return webInfo;
    }

    public void setWebInfo(String webInfo) {
        this.webInfo = webInfo;
    }

    public String getCpm() {
        return cpm;
    }

    public void setCpm(String cpm) {
        this.cpm = cpm;
    }

    public String getWfSort() {
        return wfSort;
    }

    public void setWfSort(String wfSort) {
        this.wfSort = wfSort;
    }

    public String getWfSwitch() {
        return wfSwitch;
    }

    public void setWfSwitch(String wfSwitch) {
        this.wfSwitch = wfSwitch;
    }

    /** How long the loaded ad stays valid, in ms; 0 when the setting gives none. */
    public long getValidTime() {
        return validTime;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    /** The time the network took to load the ad, in ms, until the load has been reported. */
    public long getLoadDuration() {
        return loadDuration;
    }

    public void setLoadDuration(long loadDuration) {
        this.loadDuration = loadDuration;
    }

    public int getReqCount() {
        return reqCount;
    }

    public void setReqCount(int reqCount) {
        this.reqCount = reqCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public void setExpressViewWidth(float expressViewWidth) {
        this.expressViewWidth = expressViewWidth;
    }

    public void setExpressViewHeight(float expressViewHeight) {
        this.expressViewHeight = expressViewHeight;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public int getScene() {
        return scene;
    }

    public int getType() {
        return type;
    }

    /** 1: the interstitial is shown full screen; otherwise as a pop-up. */
    public int getShowMode() {
        return showMode;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setShowSource(String showSource) {
        this.showSource = showSource;
    }

    public String getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(String cacheTime) {
        this.cacheTime = cacheTime;
    }

    /**
     * The integer counterpart of getCpm; the two are set separately and nothing here keeps them
     * equal.
     */
    public int getEcpm() {
        return ecpm;
    }

    public void setEcpm(int ecpm) {
        this.ecpm = ecpm;
    }

    public String getEcpmLevel() {
        return ecpmLevel;
    }

    public void setEcpmLevel(String ecpmLevel) {
        this.ecpmLevel = ecpmLevel;
    }

    public boolean getIsBiddingAd() {
        return isBiddingAd;
    }

    public void setIsBiddingAd(boolean isBiddingAd) {
        this.isBiddingAd = isBiddingAd;
    }

    public int getAdCacheNum() {
        return adCacheNum;
    }

    public void setAdCacheNum(int adCacheNum) {
        this.adCacheNum = adCacheNum;
    }

    /** The slot that a bidding slot's ad was shown for, or 0. */
    public long getOriginSlotId() {
        return originSlotId;
    }

    public void setOriginSlotId(long originSlotId) {
        this.originSlotId = originSlotId;
    }

    public String getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    /** The ad's video length in ms, 0 when unknown. */
    public long getVideoDuration() {
        return videoDuration;
    }

    /** Whether a click downloads an app, whose install is then tracked by its package name. */
    public boolean isDownloadAd() {
        return downloadAd;
    }

    public String getDownloadAppName() {
        return downloadAppName;
    }

    public String getDownloadPkgName() {
        return downloadPkgName;
    }

    public String getIsFs() {
        return isFs;
    }

    public String getOrigin() {
        return origin;
    }

    public String getLink() {
        return link;
    }

    public String getImg() {
        return img;
    }

    public String getVideo() {
        return video;
    }

    public String getAppCategoryName() {
        return appCategoryName;
    }

    public String getDemoUrl() {
        return demoUrl;
    }

    public String getAdCompany() {
        return adCompany;
    }

    public String getBxInfo() {
        return bxInfo;
    }

    public String getYmbSource() {
        return ymbSource;
    }

    public String getTagId() {
        return tagId;
    }

    /** The Pangle media extra id that tells a preloaded copy of the same ad. */
    public String getMediaExtraId() {
        return mediaExtraId;
    }
}
