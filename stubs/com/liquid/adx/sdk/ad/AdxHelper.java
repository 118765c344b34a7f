// Stand-in for the maker's ad-exchange (ADX) client SDK: the manager that AdTool.getAdxManager()
// hands out. It answers every waterfall question from the setting that AdTool fetched; its own
// ad loads answer on the main thread with ads built from the request (a reward answer carries the
// slot's adx_backup list from the setting), or with an error where the slot id is not positive or
// a test has put the slot id in noFillSlots.
package com.liquid.adx.sdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.LiquidAdSlot;
import com.liquid.adx.sdk.LiquidDrawVideoAd;
import com.liquid.adx.sdk.LiquidFeedAd;
import com.liquid.adx.sdk.LiquidRewardVideoAd;
import com.liquid.adx.sdk.entity.AdItem;
import com.liquid.adx.sdk.entity.AdSetting;
import com.liquid.adx.sdk.entity.AdTypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import ad.waterfall.DrawVideoAd;

public class AdxHelper {
    /** Slot ids that get no fill; only a test adds to it. */
    public static final Set<Long> noFillSlots = Collections.synchronizedSet(new HashSet<Long>());

    public interface ConfigBack {
        void onSuccess(boolean status, long sid_n, long sid_f);

        void onFailed();
    }

    private volatile AdSetting.Data.As setting;
    private final Random random = new Random();
    private String userInfo;

    /** Whether the device sends its traffic through a proxy. */
    public static boolean isWifiProxy(Context context) {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }

    public void setSetting(AdSetting adSetting) {
        if (adSetting != null && adSetting.getData().getAs() != null) {
            setting = adSetting.getData().getAs();
        }
    }

    private AdSetting.Data.As.Wf wf(long slotId) {
        AdSetting.Data.As as = setting;
        if (as != null && as.getWf() != null) {
            for (AdSetting.Data.As.Wf wf : as.getWf()) {
                if (wf.getSid() == slotId) {
                    return wf;
                }
            }
        }
        return null;
    }

    private static <T> List<T> copy(List<T> list) {
        return list == null ? null : new ArrayList<>(list);
    }

    private static <T> List<T> copyOrEmpty(List<T> list) {
        return list == null ? new ArrayList<T>() : new ArrayList<>(list);
    }

    public boolean isWaterfullEnable() {
        return setting != null && setting.isWf_enable();
    }

    public List<Long> getSlotIdBuff() {
        return setting == null ? null : copy(setting.getSid_buff());
    }

    public List<AdSetting.Data.As.Wf.So> getWfSoList(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf == null ? null : copy(wf.getSo());
    }

    public List<AdSetting.Data.As.Wf.Bso> getBsoList(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf == null ? null : copy(wf.getBso());
    }

    public int getWfSlotType(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf == null ? 0 : wf.getSt();
    }

    public int getWfReqCount(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf == null ? 1 : wf.getRc();
    }

    public int getCacheSize(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf == null ? 1 : wf.getCs();
    }

    public int getFetchCount(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf == null ? 1 : wf.getFc();
    }

    public int getAvgCpm(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf == null ? 0 : wf.getAc();
    }

    public long getRetryDelayTime(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf == null ? 0 : wf.getRd();
    }

    public long getSlotTimeout(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf == null ? 3000 : wf.getTo();
    }

    public long getBiddingSlotId() {
        return setting == null ? -1 : setting.getBid_sid();
    }

    public boolean wfIsBd(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf != null && wf.isBd();
    }

    public boolean wfIsBf(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf != null && wf.isBf();
    }

    /** One of the slot's sources, drawn by weight (the first one when no weight is set). */
    private AdSetting.Data.As.Wf.So chooseSource(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        if (wf == null || wf.getSs() == null || wf.getSs().isEmpty()) {
            return null;
        }
        int total = 0;
        for (AdSetting.Data.As.Wf.So so : wf.getSs()) {
            total += Math.max(0, so.getW());
        }
        if (total == 0) {
            return wf.getSs().get(0);
        }
        int pick = random.nextInt(total);
        for (AdSetting.Data.As.Wf.So so : wf.getSs()) {
            pick -= Math.max(0, so.getW());
            if (pick < 0) {
                return so;
            }
        }
        return wf.getSs().get(0);
    }

    public String chooseAdSource(long slotId) {
        AdSetting.Data.As.Wf.So so = chooseSource(slotId);
        return so == null ? "" : so.getId();
    }

    /** Never null: a slot without sources gives an empty AdTypeInfo. */
    public AdTypeInfo chooseAdTypeInfo(long slotId) {
        AdTypeInfo info = new AdTypeInfo();
        AdSetting.Data.As.Wf.So so = chooseSource(slotId);
        if (so != null) {
            info.setSource(so.getId());
            info.setUnitId(so.getSi());
            info.setVideoAdType(so.getVat());
            info.setCpm(so.getCpm());
            info.setWf_sort(so.getPos());
            info.setValid_time(so.getVt());
            info.setSt(so.getSt());
        }
        return info;
    }

    private AdSetting.Data.As.Wf.So source(long slotId, String source, String videoAdType) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        if (wf == null || wf.getSs() == null) {
            return null;
        }
        AdSetting.Data.As.Wf.So any = null;
        for (AdSetting.Data.As.Wf.So so : wf.getSs()) {
            if (so.getId() != null && so.getId().equalsIgnoreCase(source)) {
                if (videoAdType == null || videoAdType.equalsIgnoreCase(so.getVat() == null || so.getVat().isEmpty() ? "rw" : so.getVat())) {
                    return so;
                }
                if (any == null) {
                    any = so;
                }
            }
        }
        return any;
    }

    public String getAdUnitId(long slotId, String source) {
        return getAdUnitId(slotId, source, null);
    }

    /** The unit id of the slot's source, for "rw" (reward) or "fs" (full screen) when given. */
    public String getAdUnitId(long slotId, String source, String videoAdType) {
        AdSetting.Data.As.Wf.So so = source(slotId, source, videoAdType);
        return so == null || so.getSi() == null ? "" : so.getSi();
    }

    public int getSlotType(long slotId, String source) {
        AdSetting.Data.As.Wf.So so = source(slotId, source, null);
        return so == null ? getWfSlotType(slotId) : so.getSt();
    }

    private List<String> backup(Map<String, List<String>> lists, String source) {
        return copyOrEmpty(lists == null || source == null ? null : lists.get(source));
    }

    /** The fallback networks ("__sdk__gdt"...) to try after source fails a reward request. */
    public List<String> getBackupSdkList(String source) {
        return backup(setting == null ? null : setting.getBackup(), source);
    }

    public List<String> getFullScreenBackupSdkList(String source) {
        return backup(setting == null ? null : setting.getFs_backup(), source);
    }

    public List<String> getNotSupportSdkList() {
        return copyOrEmpty(setting == null ? null : setting.getNot_support());
    }

    public boolean isVivoEnable() {
        return setting != null && setting.isVivo();
    }

    public boolean isClose() {
        return setting != null && setting.isClose();
    }

    public void setUserInfo(Context context, String userInfo, String extra) {
        this.userInfo = userInfo;
    }

    private static String refusal(LiquidAdSlot slot) {
        if (AdTool.getAdTool() == null) {
            return "sdk not initialised";
        }
        if (slot == null || slot.getSlotId() <= 0) {
            return "no slot id";
        }
        return noFillSlots.contains(slot.getSlotId()) ? "no fill for slot " + slot.getSlotId() : null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void loadRewardVideoAd(final LiquidAdSlot slot, final LiquidRewardVideoAd.RewardVideoAdListener listener,
                                  boolean isRewardAdCountFilter) {
        post(new Runnable() {
            @Override
            public void run() {
                String refusal = refusal(slot);
                if (refusal != null) {
                    listener.onError(40001, refusal);
                } else {
                    AdSetting.Data.As.Wf wf = wf(slot.getSlotId());
                    listener.onLoad(new LiquidRewardVideoAd(slot, wf == null ? null : copy(wf.getAdx_backup())));
                }
            }
        });
    }

    public void loadFeedAd(final LiquidAdSlot slot, final LiquidFeedAd.FeedAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                String refusal = refusal(slot);
                if (refusal != null) {
                    listener.onError(40001, refusal);
                } else {
                    List<LiquidFeedAd> ads = new ArrayList<>();
                    ads.add(new LiquidFeedAd(slot));
                    listener.onLoad(ads);
                }
            }
        });
    }

    public void loadDrawVideoAd(final LiquidAdSlot slot, final LiquidDrawVideoAd.DrawVideoAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                String refusal = refusal(slot);
                if (refusal != null) {
                    listener.onError(40001, refusal);
                } else {
                    List<LiquidDrawVideoAd> ads = new ArrayList<>();
                    ads.add(new DrawVideoAd(new AdItem.Bid(slot.getSlotId())));
                    listener.onLoad(ads);
                }
            }
        });
    }
}
