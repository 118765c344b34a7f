// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: a self-rendered video
// ad, not an app ad. Once the bound container is on screen it reports exposure, and once the bound
// media view is, its video plays through at once; a click on a bound view reports a click.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GdtStandIn;

import java.util.List;

public class NativeUnifiedADData {
    /** The stand-in serves one kind of creative. */
    private static final int AD_PATTERN_TYPE = 1;
    private static final int VIDEO_DURATION_MS = 15000;

    private final String posId;
    private final int index;
    private NativeADEventListener eventListener;
    private NativeADMediaListener mediaListener;

    NativeUnifiedADData(String posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    public String getTitle() {
        return "Ad " + (index + 1) + " for " + posId;
    }

    public boolean isAppAd() {
        return false;
    }

    public int getAdPatternType() {
        return AD_PATTERN_TYPE;
    }

    /** Not an app ad, so no app status. */
    public int getAppStatus() {
        return 0;
    }

    /** Nothing downloads. */
    public int getProgress() {
        return 0;
    }

    public void setNativeAdEventListener(NativeADEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void bindAdToView(Context context, ViewGroup container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews, List<View> creativeViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onADClicked();
                }
            }
        };
        for (View view : clickViews) {
            view.setOnClickListener(click);
        }
        for (View view : creativeViews) {
            view.setOnClickListener(click);
        }
        GdtStandIn.whenShown(container, new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onADExposed();
                }
            }
        });
    }

    public void bindMediaView(ViewGroup mediaView, VideoOption option, final NativeADMediaListener mediaListener) {
        this.mediaListener = mediaListener;
        GdtStandIn.whenShown(mediaView, new Runnable() {
            @Override
            public void run() {
                if (NativeUnifiedADData.this.mediaListener != null) {
                    mediaListener.onVideoLoaded(VIDEO_DURATION_MS);
                    mediaListener.onVideoStart();
                    mediaListener.onVideoCompleted();
                }
            }
        });
    }

    public void resume() {
    }

    public void destroy() {
        eventListener = null;
        mediaListener = null;
    }
}
