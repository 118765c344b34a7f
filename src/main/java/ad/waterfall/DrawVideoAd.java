/*
 * Wraps one ad bid as a video ad. The getters read the bid's first native asset, and render
 * inflates the layout once, binds those values and wires the player callbacks and buttons. During
 * playback the player callbacks drive three overlays held in a DrawVideoViewHolder: a detail strip
 * animated in when play is prepared, a card that slides in after that animation ends, and a
 * completion layout with a replay button. Show, impression, completion and exposure time go to
 * LiquidAdTracker, and listeners set by the caller receive click, render and video events. destroy
 * drops the bid, views and listeners.
 */
package ad.waterfall;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.LiquidAdDownloadListener;
import com.liquid.adx.sdk.LiquidDrawVideoAd;
import com.liquid.adx.sdk.R;
import com.liquid.adx.sdk.ad.AdUtils;
import com.liquid.adx.sdk.ad.video.DrawVideoPlayer;
import com.liquid.adx.sdk.entity.AdItem;
import com.liquid.adx.sdk.tracker.LiquidAdTracker;

public final class DrawVideoAd implements LiquidDrawVideoAd {
    /**
     * Null before render and after destroy; the delayed runnables and animation listeners check it
     * for that reason.
     */
    DrawVideoViewHolder viewHolder;
    private View adView;
    /**
     * Animation that brings in the detail strip; it is cancelled and replaced each time playback
     * is prepared, and cancelled on destroy.
     */
    private Animator detailAnimator;
    private LiquidDrawVideoAd.InteractionListener interactionListener;
    private LiquidAdDownloadListener downloadListener;
    private LiquidDrawVideoAd.VideoCallbackListener videoCallbackListener;
    /**
     * 广告商返回的广告信息
     */
    private AdItem.Bid bid;
    /**
     * 广告开始展示时间
     */
    private long showStartTime = 0;
    /**
     * 是否可以打断播放
     */
    private boolean canInterruptVideoPlay;

    public DrawVideoAd(AdItem.Bid bid) {
        this.bid = bid;
    }

    /**
     * Converts dp to whole pixels, rounding half up: 28 dp at density 2.625 is 73.5, plus 0.5
     * gives 74.0, cast to 74.
     */
    private static int dipToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (0.5F + density * dp);
    }

    /**
     * viewHolder is cleared before the animator is cancelled, and Animator.cancel also calls
     * onAnimationEnd, so that end listener finds null and leaves the card alone.
     */
    public final void destroy() {
        bid = null;
        adView = null;
        viewHolder = null;
        if (detailAnimator != null) {
            detailAnimator.cancel();
            detailAnimator = null;
        }
        interactionListener = null;
        downloadListener = null;
        videoCallbackListener = null;
    }

    /**
     * Maps the bid's action code to the button label: 3 to 5 get the download label, 9 the add
     * label, 10 and 12 the follow label, 11 the chat label. Any other code, and a missing or
     * invalid bid, get the default view label.
     */
    public final String getActiveText() {
        if ((bid != null) && (AdUtils.isVaild(bid))) {
            int i = bid.getAction();
            switch (i) {
                case 3:
                case 4:
                case 5:
                    return "立即下载 >";
                case 9:
                    return "立即添加 >";
                case 10:
                case 12:
                    return "立即关注 >";
                case 11:
                    return "直接开聊 >";
            }
            return "立即查看 >";
        }
        return "立即查看 >";
    }

    /**
     * Text of the first asset, or an empty string when the bid is missing or fails isVaild; the
     * other asset getters follow the same pattern.
     */
    public final String getDescription() {
        if ((bid != null) && (AdUtils.isVaild(bid))) {
            return bid.getAdmnative().getAssets().get(0).getData();
        }
        return "";
    }

    public final double getDuration() {
        if ((bid != null) && (AdUtils.isVaild(bid))) {
            return bid.getAdmnative().getAssets().get(0).getDuration();
        }
        return 0.0D;
    }

    /**
     * This getter, getPayload and getUuid return null rather than an empty string when isSdkAd
     * rejects the bid.
     */
    public final String getExtraInfo() {
        if (AdUtils.isSdkAd(bid)){
            return bid.getExtraInfo();
        }
        return null;
    }

    public final String getIconUrl() {
        if ((bid != null) && (AdUtils.isVaild(bid))) {
            return bid.getAdmnative().getAssets().get(0).getLogoUrl();
        }
        return "";
    }

    public final String getId() {
        if ((bid != null) && (AdUtils.isVaild(bid))) {
            return String.valueOf(bid.getAdmnative().getAdId());
        }
        return "";
    }

    public final String getPayload() {
        if (AdUtils.isSdkAd(bid)){
            return bid.getAdSystem();
        }
        return null;
    }

    /**
     * In debug mode the ad system name is appended in parentheses, so a title "Game" from system X
     * becomes "Game(X)".
     */
    public final String getTitle() {
        if ((bid != null) && (AdUtils.isVaild(bid))) {
            String str = bid.getAdmnative().getAssets().get(0).getTitle();
            if (AdTool.getAdTool().isDebug()) {
                str = str + "(" + bid.getAdSystem() + ")";
            }
            return str;
        }
        return "";
    }

    /**
     * 0 when there is no valid bid; otherwise the raw action code, the same value getActiveText
     * switches on.
     */
    public final int getType() {
        if ((bid != null) && (AdUtils.isVaild(bid))) {
            return bid.getAction();
        }
        return 0;
    }

    public final String getUuid() {
        if (AdUtils.isSdkAd(bid)){
            return bid.getUuid();
        }
        return null;
    }

    public final String getVideoUrl() {
        if ((bid != null) && (AdUtils.isVaild(bid))) {
            return bid.getAdmnative().getAssets().get(0).getVideoUrl();
        }
        return "";
    }

    /**
     * Detaches the view from its current parent before returning it, so the caller can add it to a
     * new container; a view can have only one parent. Returns null before render.
     */
    public final View getView() {
        if ((adView != null) && (adView.getParent() != null)) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        return adView;
    }

    /**
     * Builds the view only when none exists yet; later calls do nothing, and onRenderSuccess is
     * not sent again.
     */
    public final void render() {
        if (adView == null) {
            adView = LayoutInflater.from(AdTool.getAdTool().getContext()).inflate(R.layout.ad_draw_video, null);
            viewHolder = new DrawVideoViewHolder(adView);
            Log.d("LAD_LOG", "生成Draw视频流广告控件 video_url = " + getVideoUrl());
            viewHolder.videoPlayer.setVisibility(View.VISIBLE);
            // Assigned through the class name, so the value is shared by every DrawVideoPlayer,
            // not only this one.
            DrawVideoPlayer.NORMAL_ORIENTATION = 1;
            viewHolder.videoPlayer.setVideoUrl(getVideoUrl());
            viewHolder.videoPlayer.setVideoStateListenerListener(new DrawVideoPlayer.a() {
                // Resets the overlays for a new play: hides the completion layout and card, parks
                // the card 1000 px to the left, returns the detail strip to x 0 with its action
                // hidden and unselected, then starts the detail animation again.
                public final void a() {
                    Log.d("LAD_LOG", "Draw视频流广告准备播放");
                    // Cancelling calls the old animator's end listener, which shows the card and
                    // starts its slide in; the lines below hide it and park it off-screen again
                    // after that.
                    if (detailAnimator != null) {
                        detailAnimator.cancel();
                        detailAnimator = null;
                    }
                    viewHolder.completionLayout.setVisibility(View.GONE);
                    viewHolder.cardLayout.setVisibility(View.GONE);
                    viewHolder.cardLayout.setTranslationX(-1000.0F);
                    viewHolder.detailLayout.setTranslationX(0.0F);
                    viewHolder.detailAction.setVisibility(View.GONE);
                    viewHolder.detailAction.setSelected(false);
                    viewHolder.detailLayout.setVisibility(View.VISIBLE);
                    // Loaded fresh each time because the previous animator was cancelled and
                    // dropped above.
                    detailAnimator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);
                    detailAnimator.setTarget(viewHolder.detailLayout);
                    detailAnimator.addListener(new Animator.AnimatorListener() {
                        public final void onAnimationCancel(Animator animator) {
                        }

                        // When the detail animation ends, the card becomes visible and slides from
                        // x -1000 to 0 over 300 ms.
                        public final void onAnimationEnd(Animator animator) {
                            if (viewHolder != null) {
                                viewHolder.cardLayout.setVisibility(View.VISIBLE);
                                viewHolder.cardLayout.animate().translationX(0.0F).setDuration(300L).start();
                            }
                        }

                        public final void onAnimationRepeat(Animator animator) {
                        }

                        // Two timed steps from the animation start: the action button appears at 3
                        // s and is selected at 5 s. Nothing removes these posts, so each checks
                        // viewHolder before touching views.
                        public final void onAnimationStart(Animator animator) {
                            new Handler().postDelayed(new Runnable() {
                                public final void run() {
                                    if (viewHolder != null) {
                                        viewHolder.detailAction.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 3000L);
                            new Handler().postDelayed(new Runnable() {
                                public final void run() {
                                    if (viewHolder != null) {
                                        viewHolder.detailAction.setSelected(true);
                                    }
                                }
                            }, 5000L);
                        }
                    });
                    detailAnimator.start();
                }

                // On completion: tracks it, shows the replay layout and notifies the caller.
                public final void b() {
                    Log.d("LAD_LOG", "Draw视频流广告完成播放");
                    LiquidAdTracker.complete(bid);
                    if (viewHolder != null) {
                        viewHolder.completionLayout.setVisibility(View.VISIBLE);
                    }
                    if (videoCallbackListener != null) {
                        videoCallbackListener.onVideoAdComplete();
                    }
                }

                public final void c() {
                    Log.d("LAD_LOG", "Draw视频流广告播放错误");
                    if (videoCallbackListener != null) {
                        videoCallbackListener.onVideoError(60009, -1);
                    }
                }

                public final void d() {
                    Log.d("LAD_LOG", "Draw视频流广告开始播放");
                    if (videoCallbackListener != null) {
                        videoCallbackListener.onVideoAdStartPlay();
                    }
                }

                // Records when showing began, for f, and reports show and impression for the bid.
                public final void e() {
                    showStartTime = System.currentTimeMillis();
                    if (viewHolder != null) {
                        viewHolder.completionLayout.setVisibility(View.GONE);
                        viewHolder.cardLayout.setVisibility(View.GONE);
                    }
                    if (bid != null) {
                        LiquidAdTracker.show(bid);
                        LiquidAdTracker.impress(bid);
                    }
                }

                // Reports exposure as milliseconds since e: e at 10000 and f at 13500 gives 3500.
                // The start time is then cleared.
                public final void f() {
                    LiquidAdTracker.exposure(bid, System.currentTimeMillis() - showStartTime);
                    showStartTime = 0;
                }
            });
            // Without an icon URL both icon views are hidden rather than left blank.
            if (!TextUtils.isEmpty(getIconUrl())) {
                Glide.with(AdTool.getAdTool().getContext()).load(getIconUrl()).into(viewHolder.detailIcon);
                Glide.with(AdTool.getAdTool().getContext()).load(getIconUrl()).into(viewHolder.cardAppIcon);
            } else {
                viewHolder.detailIcon.setVisibility(View.GONE);
                viewHolder.cardAppIcon.setVisibility(View.GONE);
            }
            viewHolder.detailTitle.setText(getTitle());
            viewHolder.detailDesc.setText(getDescription());
            viewHolder.detailAction.setText(getActiveText());
            viewHolder.cardAppName.setText(getTitle());
            viewHolder.cardAppDesc.setText(getDescription());
            viewHolder.cardAction.setText(getActiveText());
            // The ad logo is sized to 28 by 16 dp and appended to the description through the
            // image span below.
            Drawable drawable = AdTool.getAdTool().getContext().getResources().getDrawable(R.mipmap.draw_video_ad_logo_icon);
            drawable.setBounds(0, 0, dipToPx(AdTool.getAdTool().getContext(), 28.0F), dipToPx(AdTool.getAdTool().getContext(), 16.0F));
            ImageSpan imageSpan = new ImageSpan(drawable);
            SpannableString adLabel = new SpannableString(" ad");
            // The leading space stays as a gap. Characters 1 to 3, "ad", are drawn as the logo.
            adLabel.setSpan(imageSpan, 1, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.detailDesc.append(adLabel);
            // Both action buttons go through AdUtils.adClick; the third argument tells them apart,
            // 0 for the detail button and 1 for the card button.
            viewHolder.detailAction.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    AdUtils.adClick(viewHolder.detailAction, bid, 0, downloadListener);
                    if (interactionListener != null) {
                        interactionListener.onAdClicked(view, getType());
                    }
                }
            });
            // Replay goes through startVideo, so any other playing video is released first.
            viewHolder.completionAction.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    startVideo();
                }
            });
            viewHolder.cardAction.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    AdUtils.adClick(viewHolder.cardAction, bid, 1, downloadListener);
                    if (interactionListener != null) {
                        interactionListener.onAdClicked(view, getType());
                    }
                }
            });
            viewHolder.cardAction.setSelected(true);
            viewHolder.cardClose.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // Slides the card back off to the left. onAnimationEnd also runs when the
                    // slide is cut short, so the translation check lets only a finished slide
                    // bring the detail strip back to 0.
                    viewHolder.cardLayout.animate().translationX(-1000.0F).setDuration(300L).setListener(new Animator.AnimatorListener() {
                        public final void onAnimationCancel(Animator animator) {
                        }

                        public final void onAnimationEnd(Animator animator) {
                            if (viewHolder.cardLayout.getTranslationX() == -1000.0F) {
                                viewHolder.detailLayout.animate().translationX(0.0F).setDuration(300L).start();
                            }
                        }

                        public final void onAnimationRepeat(Animator animator) {
                        }

                        public final void onAnimationStart(Animator animator) {
                        }
                    }).start();
                }
            });
            // The view was just inflated and never laid out, so width and height are still 0 here.
            if (interactionListener != null) {
                interactionListener.onRenderSuccess(adView, adView.getWidth(), adView.getHeight());
            }
        }
    }

    public final void setCanInterruptVideoPlay(boolean canInterruptVideoPlay) {
        this.canInterruptVideoPlay = canInterruptVideoPlay;
    }

    public final void setDownloadListener(LiquidAdDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public final void setInteractionListener(LiquidDrawVideoAd.InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public final void setVideoCallbackListener(LiquidDrawVideoAd.VideoCallbackListener videoCallbackListener) {
        this.videoCallbackListener = videoCallbackListener;
    }

    /**
     * Posts to the main thread so it can be called from any thread. Releasing every other Jzvd
     * player first leaves this one as the only one playing, and it does nothing before render or
     * after destroy.
     */
    public final void startVideo() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public final void run() {
                if (viewHolder != null) {
                    Jzvd.releaseAllVideos();
                    viewHolder.videoPlayer.startVideo();
                }
            }
        });
    }
}
