/*
 * A draw-style video ad that supplies a view to place and exposes its title, id, source and video
 * duration. It takes three listeners: one for playback events, one for show and click events with
 * render results, and one for clicks on custom title, download and cancel controls. A load reports
 * either an error code with a message or a list of ads.
 */
package com.liquid.union.sdk;

import android.view.View;

import java.util.List;

public interface UnionDrawVideoAd extends UnionAd {
    void setVideoListener(VideoListener videoListener);

    void setCustomItemClickListener(CustomItemClickListener listener);

    void setInteractionListener(InteractionListener listener);

    double getVideoDuration();

    String getTitle();

    String getId();

    String getSource();

    View getDrawView();

    void render();

    void resume();

    void destroy();

    void release();

    interface UnionDrawVideoAdListener {
        void onError(int code, String message);

        void onLoad(List<UnionDrawVideoAd> ads);
    }

    interface InteractionListener {
        void onAdClick(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    interface VideoListener {
        void onVideoLoad();

        /**
         * Progress reports the current position together with the full duration.
         */
        void onProgressUpdate(long current, long duration);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdContinuePlay();

        void onVideoAdPaused();

        void onVideoAdComplete();
    }

    interface CustomItemClickListener {
        void onTitleClick(int interactionType);

        void onDownload();

        void onCancel();
    }
}
