// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the template ad loader.
// loadAD answers on the main thread with as many views as asked for, or onNoAD.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GdtStandIn;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    public interface NativeExpressADListener {
        void onADClicked(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onRenderFail(NativeExpressADView view);

        void onADLoaded(List<NativeExpressADView> views);

        void onNoAD(AdError adError);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }

    private final Context context;
    private final String posId;
    private final NativeExpressADListener listener;

    /**
     * ADSize is ignored here, while the SDK sizes its templates by it.
     */
    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = GdtStandIn.context(context);
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Ignored in this stub, while the SDK applies video options to its video templates.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void loadAD(final int count) {
        GdtStandIn.post(new Runnable() {
            @Override
            public void run() {
                AdError refusal = GdtStandIn.refusal(posId);
                if (refusal != null) {
                    listener.onNoAD(refusal);
                    return;
                }
                List<NativeExpressADView> views = new ArrayList<>();
                // Always gives max(1, count) views without network I/O, where the SDK may fill
                // fewer.
                for (int i = 0; i < Math.max(1, count); i++) {
                    views.add(new NativeExpressADView(context, listener));
                }
                listener.onADLoaded(views);
            }
        });
    }
}
