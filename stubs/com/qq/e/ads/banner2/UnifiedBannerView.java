// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: a banner, itself a plain
// FrameLayout. loadAD answers on the main thread; once loaded and on screen it reports exposure, and
// a click on it reports a click. It never refreshes.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GdtStandIn;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(GdtStandIn.context(activity));
        this.posId = posId;
        this.listener = listener;
    }

    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        GdtStandIn.post(new Runnable() {
            @Override
            public void run() {
                AdError refusal = GdtStandIn.refusal(posId);
                if (refusal != null) {
                    listener.onNoAD(refusal);
                    return;
                }
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                GdtStandIn.whenShown(UnifiedBannerView.this, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADExposure();
                    }
                });
                listener.onADReceive();
            }
        });
    }
}
