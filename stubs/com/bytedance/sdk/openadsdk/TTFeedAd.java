// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: a
// self-rendered video ad. Its video view is a plain FrameLayout; once that is on screen the video
// plays through at once.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class TTFeedAd extends TTNativeAd {
    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }

    private View adView;
    private VideoAdListener videoListener;

    TTFeedAd(AdSlot slot, int index, Context context) {
        super(slot, index, context);
    }

    public View getAdView() {
        if (adView == null) {
            adView = new FrameLayout(context);
            PangleStandIn.whenShown(adView, new Runnable() {
                @Override
                public void run() {
                    if (videoListener != null) {
                        long durationMs = (long) (PangleStandIn.VIDEO_SECONDS * 1000);
                        videoListener.onVideoLoad(TTFeedAd.this);
                        videoListener.onVideoAdStartPlay(TTFeedAd.this);
                        // Progress jumps straight to the end (current equals duration) in one
                        // call, unlike the Pangle SDK, which reports progress as the video plays.
                        videoListener.onProgressUpdate(durationMs, durationMs);
                        videoListener.onVideoAdComplete(TTFeedAd.this);
                    }
                }
            });
        }
        return adView;
    }

    public TTImage getVideoCoverImage() {
        return null;
    }

    /** Seconds. */
    public double getVideoDuration() {
        return PangleStandIn.VIDEO_SECONDS;
    }

    public void setVideoAdListener(VideoAdListener videoListener) {
        this.videoListener = videoListener;
    }
}
