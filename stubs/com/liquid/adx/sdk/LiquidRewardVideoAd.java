// Stand-in for the maker's ad-exchange (ADX) client SDK: the exchange's answer to a reward video
// request, its own video with the backup list the answer carries. Showing it plays nothing: it
// fires shown, video complete, reward verified and closed on the main thread.
package com.liquid.adx.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

public class LiquidRewardVideoAd {
    private final LiquidAdSlot slot;
    private final List<String> backupList;
    private final String uuid = UUID.randomUUID().toString();
    private InteractionListener interactionListener;

    public LiquidRewardVideoAd(LiquidAdSlot slot, List<String> backupList) {
        this.slot = slot;
        this.backupList = backupList;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onLoad(LiquidRewardVideoAd ad);
    }

    public interface InteractionListener {
        void onAdShow();

        void onAdClick(int code);

        void onAdClose();

        void onRewardVerify();

        void onVideoComplete();
    }

    public String getId() {
        return String.valueOf(slot.getSlotId());
    }

    /** Empty for the exchange's own ad; a third-party placeholder would carry "__sdk__tt" and the like. */
    public String getPayload() {
        return "";
    }

    public String getUuid() {
        return uuid;
    }

    public String getExtraInfo() {
        return "";
    }

    /** The networks to load instead ("__sdk__ks"...; "priority_ad" for this ad), or null. */
    public List<String> getAdxBackupList() {
        return backupList;
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public void showRewardVideoAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InteractionListener listener = interactionListener;
                if (listener != null) {
                    listener.onAdShow();
                    listener.onVideoComplete();
                    listener.onRewardVerify();
                    listener.onAdClose();
                }
            }
        });
    }
}
