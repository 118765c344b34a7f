// Stand-in for the Yomob ad network (TGSDK, with the Mobvista and Uniplay networks it mediates),
// which no registry serves. No network I/O: a load answers on the main thread, after the caller
// returns, with a reward or full-screen ad for the unit asked for, or with an error where the unit
// id is empty or a test has put it in noFillUnits. showTgAd plays the loaded ad through at once:
// shown, video complete, reward verified, closed.
package ad.waterfall;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionFullScreenVideoAd;
import com.liquid.union.sdk.UnionRewardVideoAd;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class TgSdkHelper {
    /** Unit ids that get no fill; only a test adds to it. */
    public static final Set<String> noFillUnits = Collections.synchronizedSet(new HashSet<String>());
    /** Nothing turns preloading off here. */
    public static boolean preloadDisabled;

    private static final int ERROR_CODE = 404;
    private static final String TAG = "TgSdkHelper";
    /** The loaded ads not yet shown, by their AdInfo. */
    private static final Map<AdInfo, WeakReference<Object>> loadedAds =
            Collections.synchronizedMap(new WeakHashMap<AdInfo, WeakReference<Object>>());

    /** The stand-in keeps nothing in advance. */
    public static void preloadInterstitial() {
        Log.d(TAG, "preloadInterstitial");
    }

    public static void loadRewardVideoAd(final UnionAdSlot slot, final String source,
                                         final UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                                         final RewardVideoCallback chain, final String requestId, boolean preload) {
        post(new Runnable() {
            @Override
            public void run() {
                String refusal = refusal(slot.getUnitId());
                if (refusal != null) {
                    if (chain != null && !chain.isReady()) {
                        chain.onError(requestId);
                    } else if (listener != null) {
                        listener.onError(ERROR_CODE, refusal);
                    }
                    return;
                }
                RewardVideoAdImpl ad = new RewardVideoAdImpl(adInfo(slot, source, requestId), source);
                loadedAds.put(ad.getAdInfo(), new WeakReference<Object>(ad));
                if (listener != null) {
                    listener.onLoad(ad);
                }
                if (chain != null) {
                    chain.show();
                }
            }
        });
    }

    public static void loadInterstitialAd(final UnionAdSlot slot, final String source,
                                          final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                                          final RewardVideoCallback chain, final String requestId, boolean preload) {
        post(new Runnable() {
            @Override
            public void run() {
                String refusal = refusal(slot.getUnitId());
                if (refusal != null) {
                    if (chain != null && !chain.isReady()) {
                        chain.onError(requestId);
                    } else if (listener != null) {
                        listener.onError(ERROR_CODE, refusal);
                    }
                    return;
                }
                FullScreenAdWrapper ad = new FullScreenAdWrapper(adInfo(slot, source, requestId), source);
                loadedAds.put(ad.getAdInfo(), new WeakReference<Object>(ad));
                if (listener != null) {
                    listener.onLoad(ad);
                }
                if (chain != null) {
                    chain.show();
                }
            }
        });
    }

    public static void showTgAd(Activity activity, final String network, final AdInfo adInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                WeakReference<Object> ref = adInfo == null ? null : loadedAds.remove(adInfo);
                Object ad = ref == null ? null : ref.get();
                if (ad instanceof RewardVideoAdImpl) {
                    UnionRewardVideoAd.UnionRewardAdInteractionListener listener = ((RewardVideoAdImpl) ad).getAdInteractionListener();
                    if (listener != null) {
                        listener.onAdShow();
                        listener.onVideoComplete();
                        listener.onRewardVerify(true, 0, "");
                        listener.onAdClose();
                    }
                } else if (ad instanceof FullScreenAdWrapper) {
                    UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener listener = ((FullScreenAdWrapper) ad).getAdInteractionListener();
                    if (listener != null) {
                        listener.onAdShow();
                        listener.onVideoComplete();
                        listener.onRewardVerify(true, 0, "");
                        listener.onAdClose();
                    }
                } else {
                    Log.w(TAG, "no loaded " + network + " ad to show");
                }
            }
        });
    }

    private static String refusal(String unitId) {
        if (TextUtils.isEmpty(unitId)) {
            return "empty unit id";
        }
        return noFillUnits.contains(unitId) ? "no fill for unit " + unitId : null;
    }

    private static AdInfo adInfo(UnionAdSlot slot, String source, String requestId) {
        AdInfo adInfo = new AdInfo(slot.getSlotId(), slot.getUnitId());
        adInfo.setUnitId(slot.getUnitId());
        adInfo.setSource(source);
        adInfo.setRequestId(requestId);
        adInfo.setCpm(slot.getCpm());
        adInfo.setWfSwitch(slot.getWf_switch());
        adInfo.setWfSort(slot.getWf_sort());
        adInfo.setValidTime(slot.getValid_time());
        return adInfo;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
