// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: a reward video. loadAD
// answers on the main thread (loaded, or onError); showing it plays through at once: shown, exposed,
// video complete, reward, closed. A shown ad is no longer valid.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.util.Log;

import com.qq.e.comm.managers.GdtStandIn;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

import java.util.HashMap;

public class RewardVideoAD {
    /** The price the stand-in's ads bid, in cents per thousand. */
    private static final int ECPM = 100;

    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        GdtStandIn.post(new Runnable() {
            @Override
            public void run() {
                AdError refusal = GdtStandIn.refusal(posId);
                if (refusal != null) {
                    listener.onError(refusal);
                    return;
                }
                loaded = true;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public VideoAdValidity checkValidity() {
        return !loaded ? VideoAdValidity.NOT_LOADED : shown ? VideoAdValidity.SHOWED : VideoAdValidity.VALID;
    }

    /**
     * Unlike the Tencent SDK, no click is ever reported here, so onADClick never fires.
     */
    public void showAD() {
        GdtStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (checkValidity() != VideoAdValidity.VALID) {
                    return;
                }
                shown = true;
                listener.onADShow();
                listener.onADExpose();
                listener.onVideoComplete();
                listener.onReward(new HashMap<String, Object>());
                listener.onADClose();
            }
        });
    }

    public int getECPM() {
        return ECPM;
    }

    public String getECPMLevel() {
        return String.valueOf(ECPM);
    }

    public void sendWinNotification(String requestId) {
        Log.d("GdtStandIn", "win notice for " + posId + ", request " + requestId);
    }

    public void sendLossNotification(int price, int reason, String winnerId) {
        Log.d("GdtStandIn", "loss notice for " + posId + ": price " + price + ", reason " + reason + ", winner " + winnerId);
    }
}
