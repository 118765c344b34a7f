/*
 * Video player view based on JzvdStd, with its own layout and a poster image; its progress and
 * loading widgets are always hidden. Playback starts only when the static videoVisible flag is
 * true. Errors in startVideo are logged and reported as a u_player_error event instead of being
 * thrown. On mobile data it shows a centred custom toast instead of the library's dialog. Most
 * other state callbacks only call the superclass.
 */
package com.belvalix.answer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZUtils;
import cn.jzvd.JzvdStd;

import com.liquid.box.BaseApplication;
import com.liquid.box.R;

import ad.waterfall.ActivityTracker;
import ad.waterfall.EventReporter;
import ad.waterfall.ImageLoader;
import ad.waterfall.Logger;
import ad.waterfall.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AnswerVideoPlayer extends JzvdStd {

    /**
     * Static, so it is shared by all instances. It is set when the tip toast is shown, and
     * showWifiDialog returns early while it stays true.
     */
    public static boolean wifiTipShowing = false;
    /**
     * Static gate shared by every player. While it is false, startVideo returns without playing.
     */
    public static boolean videoVisible = false;
    private String imgUrl;

    public AnswerVideoPlayer(Context context) {
        super(context);
    }

    public AnswerVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        Logger.d("JZVD", "onAutoCompletion: currentScreen " + imgUrl + "mImgUrl");
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void startVideo() {
        try {
            Logger.d("JZVD", "startVideo isVideoVisible " + videoVisible + " currentScreen " + "");
            if (!videoVisible) {
                return;
            }
            super.startVideo();
        } catch (Exception e) {
            Logger.e("JZVD", "startVideo error:" + e.getMessage());
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("what", "startVideo");
            // getMessage() can be null, and then the reported extra value is null.
            dataMap.put("extra", e.getMessage());
            EventReporter.reportEvent("u_player_error", dataMap);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_redanswer_video_layout;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        // The poster loads only for a non-empty URL. While posterImageView is still null, the URL
        // is only stored.
        if (StringUtils.isNotEmpty(imgUrl)) {
            if (posterImageView != null) {
                ImageLoader.load(posterImageView, imgUrl);
            }
        }
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        Logger.e("JZVD", "SmallVideoPlayer Error:" + what + " extra:" + extra);
    }

    @Override
    public void showWifiDialog() {
        try {
            // The toast appears only off Wi-Fi and only while the library's WIFI_TIP_DIALOG_SHOWED
            // flag is still false.
            if (!JZUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                if (wifiTipShowing) {
                    return;
                }
                wifiTipShowing = true;
                // The toast uses the application context, but its layout is inflated from the
                // activity that ActivityTracker returns. If that fails, the exception is caught
                // and only logged.
                final Toast toast = new Toast(BaseApplication.getContext());
                View view = LayoutInflater.from(ActivityTracker.getInstance().getActivity()).inflate(R.layout.video_net_tips, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_desc);
                textView.setText("当前非wifi环境，请注意流量消耗");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            Logger.d("JZVD", "showWifiDialog error:" + e.getMessage());
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
    }

    @Override
    public void onPrepared() {
        try {
            // Any exception the superclass throws while preparing is swallowed, and playback setup
            // goes on.
            super.onPrepared();
        } catch (Exception e) {
        }
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int posterImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, posterImg, bottomPro, retryLayout);
        // After the superclass sets visibility, these three widgets are forced to GONE, so they
        // stay hidden whatever state was requested.
        bottomProgressBar.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
        // Buffer updates in the superclass can show these widgets again, so they are hidden once
        // more here.
        bottomProgressBar.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        Logger.d("JZVD", "onInfo what - " + what + " extra - " + extra);
    }
}
