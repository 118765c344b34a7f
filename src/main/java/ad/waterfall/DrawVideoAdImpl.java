/*
 * Wraps one draw-style video ad from a single source (tt feed, tt express, ks, gdt or adx) behind
 * the UnionDrawVideoAd interface, and turns each SDK's callbacks into the same listener calls and
 * AdReporter reports. The constructor picks the source and records the load time.
 * setInteractionListener then builds or renders the view and delivers it through onRenderSuccess,
 * and getDrawView returns that same view later. Each show callback also asks AdWaterfallManager to
 * preload the next draw ad for the slot. In scene 1 the play, pause and resume callbacks share
 * countDownTimer and remainingTime to drive an on-screen countdown, and release drops the ad,
 * views and listeners.
 */
package ad.waterfall;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.core.page.widget.webview.KsAdWebView;
import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.LiquidDrawVideoAd;
import com.liquid.adx.sdk.tracker.report.util.BLogger;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.R;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionDrawVideoAd;
import com.liquid.union.sdk.ui.DrawVideoAdViewHolder;
import com.liquid.union.sdk.ui.GDTDrawVideoAdViewHolder;
import com.liquid.union.sdk.ui.KSDrawVideoAdViewHolder;
import com.liquid.union.sdk.ui.TTDrawVideoAdViewHolder;
import com.liquid.union.sdk.ui.UnionSDKDialog;
import com.liquid.union.sdk.utils.UIUtils;
import com.liquid.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Draw视频广告实现类
 */
public class DrawVideoAdImpl implements UnionDrawVideoAd {
    /**
     * Tag fixed by the constructor. Each dispatch method compares it case-insensitively and also
     * null-checks the matching ad field, because "tt" alone does not tell the feed path from the
     * express path.
     */
    private String source;
    /**
     * Construction time in epoch millis. isValid and getCacheTime both measure the ad's age from
     * this value.
     */
    private long loadTime = 0;
    /**
     * Epoch millis at the start of the current playback segment. Every source's video callbacks
     * set and reset it, and 0 means no segment is open.
     */
    private long playStartTime = 0;
    /**
     * Passed to preloadDrawAdWf on every show callback. The tt express and adx constructors leave
     * it null.
     */
    private UnionAdSlot adSlot;
    /**
     * Each constructor sets exactly one of the five ad fields and leaves the others null. The
     * non-null field, together with source, selects the branch in setInteractionListener,
     * getDrawView and the getters.
     */
    private TTDrawFeedAd ttDrawFeedAd;
    private TTNativeExpressAd ttExpressAd;
    private KsDrawAd ksDrawAd;
    private NativeUnifiedADData gdtAd;
    /**
     * View built by setInteractionListener for the tt feed, gdt and scene 1-3 ks paths. It is null
     * before that call and after release, and getDrawView returns it for those paths.
     */
    private View drawView;
    /**
     * Holder for the generic tt layout. startDetailAnimation dereferences it, so
     * buildGenericTtView must have run before render reaches that path.
     */
    private DrawVideoAdViewHolder genericViewHolder;
    /**
     * Holders for the self-rendered layouts. Each build method replaces its own holder, and the
     * countdown ticks and the info slide-in write through it.
     */
    private KSDrawVideoAdViewHolder ksViewHolder;
    private TTDrawVideoAdViewHolder ttViewHolder;
    private GDTDrawVideoAdViewHolder gdtViewHolder;
    /**
     * Receives show, click and render callbacks from every source. setInteractionListener stores
     * the first non-null listener and returns early while one is set.
     */
    private InteractionListener interactionListener;
    /**
     * May be null, and every forwarding call checks it. The callbacks read this field when they
     * fire, so it can be set before or after setInteractionListener.
     */
    private VideoListener videoListener;
    /**
     * Told about download-dialog choices and title taps in the tt and gdt self-rendered layouts.
     * The ks layout forwards only onDownload.
     */
    private CustomItemClickListener customItemClickListener;
    private AdInfo adInfo;
    /**
     * Set only by the adx constructor. On that path rendering, playback, duration, title and id
     * all go to this object.
     */
    private LiquidDrawVideoAd adxDrawAd;
    /**
     * The scene-1 countdown of this instance; starting or resuming this ad replaces it, and
     * release() cancels it.
     */
    private CountDownTimer countDownTimer;
    private long remainingTime; // 剩余时间
    // 1、2、3 使用自渲染布局；1 显示激励倒计时；3 时广告信息栏曝光后延迟滑入
    private int scene;
    /**
     * Animator for the generic tt detail block. Each startDetailAnimation call cancels and
     * replaces it, and release cancels it.
     */
    private Animator detailAnimator;

    /**
     * 字节广告
     *
     * @param ttDrawFeedAd
     * @param adInfo
     * @param adSlot
     */
    public DrawVideoAdImpl(final TTDrawFeedAd ttDrawFeedAd, AdInfo adInfo, UnionAdSlot adSlot) {
        // scene is read from the slot, so adSlot must be non-null here. scene then chooses between
        // the self-rendered layout (1-3) and the generic layout.
        this.ttDrawFeedAd = ttDrawFeedAd;
        this.adInfo = adInfo;
        this.source = "tt";
        loadTime = System.currentTimeMillis();
        this.adSlot = adSlot;
        this.scene = adSlot.getScene();
    }

    /**
     * 字节模版draw广告加载
     *
     * @param ttExpressAd
     * @param adInfo
     */
    public DrawVideoAdImpl(final TTNativeExpressAd ttExpressAd, AdInfo adInfo) {
        // This path has no slot and no scene, so scene stays 0 and adSlot stays null. The express
        // ad renders through bindTtExpressListener and its own render call.
        this.ttExpressAd = ttExpressAd;
        this.adInfo = adInfo;
        this.source = "tt";
        loadTime = System.currentTimeMillis();

    }

    /**
     * 快手广告
     *
     * @param ksDrawAd
     * @param adInfo
     * @param adSlot
     */
    public DrawVideoAdImpl(final KsDrawAd ksDrawAd, AdInfo adInfo, int scene, UnionAdSlot adSlot) {
        // scene comes from the caller rather than the slot. Values 1-3 select the custom wrapper
        // layout; any other value uses the SDK view directly.
        this.ksDrawAd = ksDrawAd;
        this.adInfo = adInfo;
        this.source = "ks";
        this.scene = scene;
        loadTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * LiquidDrawVideoAd
     *
     * @param adxDrawAd
     * @param adInfo
     * @param adSlot
     */
    public DrawVideoAdImpl(final LiquidDrawVideoAd adxDrawAd, AdInfo adInfo, UnionAdSlot adSlot) {
        // scene keeps its default of 0. The adx path never reads it.
        this.adxDrawAd = adxDrawAd;
        this.adInfo = adInfo;
        this.source = "adx";
        loadTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * 广点通
     *
     * @param gdtAd
     * @param adInfo
     * @param adSlot
     */
    public DrawVideoAdImpl(final NativeUnifiedADData gdtAd, AdInfo adInfo, int scene, UnionAdSlot adSlot) {
        // scene comes from the caller. Scene 1 turns on the countdown, and scene 3 hides the info
        // bar until the delayed slide-in.
        this.gdtAd = gdtAd;
        this.adInfo = adInfo;
        this.source = "gdt";
        this.scene = scene;
        this.adSlot = adSlot;
        loadTime = System.currentTimeMillis();

    }

    @Override
    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    public void setCustomItemClickListener(CustomItemClickListener listener) {
        this.customItemClickListener = listener;
    }

    /**
     * Converts dp to whole pixels with rounding. At density 2.75, 28 dp gives 28 × 2.75 + 0.5 =
     * 77.5, cast to 77, and 16 dp gives 44.5, cast to 44.
     */
    private int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inflates the self-rendered tt layout with the shared AdUnionTool context and fills it from
     * the ad. It registers the click views and the interaction, video and download listeners, and
     * only then inserts the SDK's player view. It returns null for a null ad.
     */
    private View buildTtView(TTDrawFeedAd ttDrawFeedAd) {
        if (ttDrawFeedAd == null) return null;
        final Context context = AdUnionTool.getAdTool().getContext();
        ttDrawFeedAd.setCanInterruptVideoPlay(true);
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_tt_ad_draw_video, null);
        ttViewHolder = new TTDrawVideoAdViewHolder(view);
        // In scene 3 the info bar starts hidden. animateInfoIn brings it in after the show
        // callback fires.
        if (scene == 3) {
            ttViewHolder.adInfoContainer.setVisibility(View.GONE);
        } else {
            ttViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
        }
        ttViewHolder.video_layout.setVisibility(View.VISIBLE);
        // The SDK's player view is fetched here but added to video_layout only at the end, after
        // all listeners are set.
        View videoView = ttDrawFeedAd.getAdView();
        ttDrawFeedAd.setCanInterruptVideoPlay(true);
        // The cover loads through Glide only when both the cover and its URL are present.
        // Otherwise img_thumb keeps the layout's default.
        if (ttDrawFeedAd.getVideoCoverImage() != null && ttDrawFeedAd.getVideoCoverImage().getImageUrl() != null) {
            Glide.with(context).load(ttDrawFeedAd.getVideoCoverImage().getImageUrl()).into(ttViewHolder.img_thumb);
        }
        ttViewHolder.ad_title.setText(ttDrawFeedAd.getTitle());

        // Download-type ads get the download label; every other interaction type gets the landing
        // label.
        if (ttDrawFeedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ttViewHolder.ad_action.setText(R.string.feed_ad_action_download);
        } else {
            ttViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
        }
        // In scene 1 the time label is shown only when adInfo has a positive duration, because
        // only then does the start callback create a countdown. The description becomes the fixed
        // reward text instead of the title.
        if (scene == 1) {
            if (adInfo != null && adInfo.getVideoDuration() > 0) {
                ttViewHolder.ad_video_time.setVisibility(View.VISIBLE);
            } else {
                ttViewHolder.ad_video_time.setVisibility(View.GONE);
            }
            ttViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
        } else {
            ttViewHolder.ad_video_time.setVisibility(View.GONE);
            ttViewHolder.tv_ad_desc.setText(ttDrawFeedAd.getTitle());
        }
        // clickViews always contains the whole container and the action layout. The title is added
        // only for non-download ads; for downloads it opens a confirm dialog instead.
        // creativeViews stays empty.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(ttViewHolder.layout_container_ad);
        List<View> creativeViews = new ArrayList<>();
        if (ttDrawFeedAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            clickViews.add(ttViewHolder.layoutTitle);
        } else {
            // For downloads, a title tap asks for confirmation first. Choosing download taps
            // layoutAction, which is a registered click view, so the SDK handles it, and then
            // onDownload is forwarded. onTitleClick receives the interaction type as soon as the
            // dialog is built.
            ttViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BLogger.d("UAD_LOG", "gdtAdViewHolder.layoutTitle click");
                    final Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                        @Override
                        public void onDownload() {
                            ttViewHolder.layoutAction.performClick();
                            if (customItemClickListener != null) {
                                customItemClickListener.onDownload();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (customItemClickListener != null) {
                                customItemClickListener.onCancel();
                            }
                        }
                    }, adInfo);
                    if (customItemClickListener != null) {
                        customItemClickListener.onTitleClick(ttDrawFeedAd.getInteractionType());
                    }

                    // The dialog is shown only while the current activity exists and is neither
                    // destroyed nor finishing. In other cases nothing appears, but onTitleClick
                    // has already been called.
                    if (UnionActivityUtils.getInstance().getCurrentActivity() != null
                            && !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed()
                            && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                        dialog.show();
                    }
                }
            });

        }
        clickViews.add(ttViewHolder.layoutAction);
        // Only onAdCreativeClick reports the click and notifies the listener, passing type 0;
        // onAdClicked does nothing.
        ttDrawFeedAd.registerViewForInteraction(ttViewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                AdReporter.reportClick(adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdClick(view, 0);
                }
            }

            // On show, the listener is notified, show and impression are reported, and the next
            // draw ad for adSlot is preloaded. The scene-3 slide-in is then started; animateInfoIn
            // returns at once for other scenes.
            @Override
            public void onAdShow(TTNativeAd ad) {
                if (interactionListener != null) {
                    interactionListener.onAdShow(null, 0);
                }
                AdReporter.reportShow(adInfo);
                AdReporter.reportImpress(adInfo);
                AdWaterfallManager.getInstance().preloadDrawAdWf(adSlot);
                animateInfoIn(ttViewHolder != null ? ttViewHolder.adInfoContainer : null);
            }
        });
        ttDrawFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ad) {
                if (videoListener != null) {
                    videoListener.onVideoLoad();
                }
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
                if (videoListener != null) {
                    videoListener.onProgressUpdate(current, duration);
                }
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                if (videoListener != null) {
                    videoListener.onVideoError(errorCode, extraCode);
                }
                // Errors are logged with event 60009 and a "code:extra" detail; for example 104
                // and -1 give "104:-1". adInfo must be non-null when this fires.
                AdReportHelper.logAdEvent(adInfo.getSlotId(), "tt", 60009, errorCode + ":" + extraCode);
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                playStartTime = System.currentTimeMillis();
                if (videoListener != null) {
                    videoListener.onVideoAdStartPlay();
                }
                // On a scene-1 start, any earlier timer is cancelled, remainingTime is reset to
                // the full duration in ms, and a new one-second countdown begins. For 15000 ms, a
                // tick at 14999 ms left shows 14999 / 1000 = "14s" through integer division.
                if (scene == 1) {
                    if (adInfo != null && adInfo.getVideoDuration() > 0) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        remainingTime = adInfo.getVideoDuration(); // ms
                        countDownTimer = new CountDownTimer(remainingTime, 1000) {

                            public void onTick(long millisUntilFinished) {
                                try {
                                    // remainingTime drops by a fixed 1000 per tick rather than by
                                    // elapsed time. After a pause it therefore holds the duration
                                    // minus 1000 per tick seen; for example, 15000 after five
                                    // ticks is 10000.
                                    remainingTime -= 1000;
                                    // Any failure while writing the label is swallowed, so the
                                    // tick still logs and the countdown keeps going.
                                    if (millisUntilFinished < 0) {
                                        ttViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ttViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                    }
                                } catch (Exception e) {

                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            public void onFinish() {
                            }
                        };
                        countDownTimer.start();
                    }
                }
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
                playStartTime = System.currentTimeMillis();
                if (videoListener != null) {
                    videoListener.onVideoAdContinuePlay();
                }
                // Resume builds a new countdown from the current remainingTime. When that value is
                // 0 or below, or outside scene 1, no timer is created and the label keeps its last
                // text.
                if (scene == 1 && adInfo != null && remainingTime > 0) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    countDownTimer = new CountDownTimer(remainingTime, 1000) {

                        public void onTick(long millisUntilFinished) {
                            try {
                                remainingTime -= 1000;
                                if (millisUntilFinished < 0) {
                                    ttViewHolder.ad_video_time.setText("0s");
                                } else {
                                    ttViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                }
                            } catch (Exception e) {

                            }
                            BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                        }

                        public void onFinish() {
                        }
                    };
                    countDownTimer.start();
                }

            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                // Pause duration is measured from the last start or continue; a pause without
                // either reports time since the epoch, because playStartTime is then 0.
                AdReporter.reportExposure(adInfo, System.currentTimeMillis() - playStartTime);
                playStartTime = 0;
                if (videoListener != null) {
                    videoListener.onVideoAdPaused();
                }
                // The timer is cancelled but kept, so remainingTime holds the value to resume
                // from; continue restarts the countdown from it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                AdReporter.reportComplete(adInfo);
                if (videoListener != null) {
                    videoListener.onVideoAdComplete();
                }
            }
        });
        // Download tracking is attached only to download-type ads.
        if (ttDrawFeedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ttDrawFeedAd.setDownloadListener(new TTAppDownloadListener() {
                // These flags belong to this listener instance, so download start and finish are
                // each reported once even if the SDK repeats the callbacks.
                private boolean downloadStarted;
                private boolean downloadFinished;

                @Override
                public void onIdle() {

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    // The first progress callback reports the download start; later progress
                    // callbacks only check the flag.
                    if (!downloadStarted) {
                        Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载开始");
                        AdReporter.reportDownloadStart(adInfo);
                        downloadStarted = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载出错");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    // On the first finish, install start is reported. When adInfo is present, it
                    // is cached through AdLoader2.cacheAdInfo, keyed by its download package name.
                    if (!downloadFinished) {
                        Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载完成");
                        AdReporter.reportInstallStart(adInfo);
                        if (adInfo != null) {
                            String packageName = adInfo.getDownloadPkgName();
                            Log.d("UAD_LOG", "准备安装头条Draw视频流广告(自渲染) " + packageName);
                            AdLoader2.cacheAdInfo(packageName, adInfo);
                        }
                        downloadFinished = true;
                    }
                }

                @Override
                public void onInstalled(String fileName, String appName) {

                }
            });
        }
        // Clearing the container first leaves the player view as its only child.
        ttViewHolder.video_layout.removeAllViews();
        ttViewHolder.video_layout.addView(videoView);
        return view;
    }

    /**
     * Wraps the ks SDK's own draw view. The wrapper shows the title, action and optional
     * countdown, and the SDK view goes inside video_layout. adInfo must be non-null, because the
     * title is read from it before any null check.
     */
    private View buildKsView(KsDrawAd ksDrawAd) {
        if (ksDrawAd == null) return null;
        final Context context = AdUnionTool.getAdTool().getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_ks_ad_draw_video, null);
        ksViewHolder = new KSDrawVideoAdViewHolder(view);
        if (scene == 3) {
            ksViewHolder.adInfoContainer.setVisibility(View.GONE);
        } else {
            ksViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
        }
        // The download app name is used when it is non-empty; an empty or null name falls back to
        // the ad title.
        String title = TextUtils.isEmpty(adInfo.getDownloadAppName()) ? adInfo.getTitle() : adInfo.getDownloadAppName();
        ksViewHolder.ad_title.setText(title);
        // Interaction type 1 is treated as a download, both for the label and for the title tap.
        if (ksDrawAd.getInteractionType() == 1) {
            ksViewHolder.ad_action.setText(R.string.feed_ad_action_download);
        } else {
            ksViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
        }
        if (scene == 1) {
            if (adInfo != null && adInfo.getVideoDuration() > 0) {
                ksViewHolder.ad_video_time.setVisibility(View.VISIBLE);
            } else {
                ksViewHolder.ad_video_time.setVisibility(View.GONE);
            }
            ksViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
        } else {
            ksViewHolder.ad_video_time.setVisibility(View.GONE);
            ksViewHolder.tv_ad_desc.setText(adInfo.getTitle());
        }

        // The SDK view is requested for the current activity, not the shared context used to
        // inflate the wrapper.
        final View drawView = ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity());
        // The SDK's convert button is kept so taps can be forwarded to it. The SDK's normal
        // container and play web card are set to alpha 0: they stay in the layout but are no
        // longer drawn.
        TextView convertButton = drawView.findViewById(R.id.ksad_ad_normal_convert_btn);
        LinearLayout normalContainer = drawView.findViewById(R.id.ksad_ad_normal_container);
        normalContainer.setAlpha(0.0f);
        KsAdWebView webView = drawView.findViewById(R.id.ksad_play_web_card_webView);
        webView.setAlpha(0.0f);
        ksViewHolder.video_layout.removeAllViews();
        ksViewHolder.video_layout.addView(drawView);
        // Exceptions while wiring the taps are caught and logged, and the wrapper is still
        // returned.
        try {
            if (ksDrawAd.getInteractionType() == 1) {
                // For downloads, the title opens the confirm dialog, and choosing download taps
                // layoutAction and calls onDownload. Cancel is not forwarded on this path.
                ksViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                            @Override
                            public void onDownload() {
                                ksViewHolder.layoutAction.performClick();
                                if (customItemClickListener != null) {
                                    customItemClickListener.onDownload();
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, adInfo).show();
                    }
                });
            } else {
                // For other interaction types, a title tap goes straight to layoutAction.
                ksViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ksViewHolder.layoutAction.performClick();
                    }
                });
            }
            // The action layout taps the SDK's convert button when it was found. It shows the
            // in-progress toast on every tap, whatever the interaction type.
            ksViewHolder.layoutAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (convertButton != null) {
                        convertButton.performClick();
                    }
                    Toast.makeText(context, "正在下载中，请稍后....", Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            BLogger.d("UAD_LOG", "获取ks draw子view失败:" + e.getMessage());
        }
        return view;
    }

    /**
     * Builds the gdt layout and binds it and the media view to the ad. It also wires the exposure,
     * click, error and app-status listeners. It returns null for a null ad.
     */
    private View buildGdtView(final NativeUnifiedADData gdtAd) {
        if (gdtAd == null) return null;
        final Context context = AdUnionTool.getAdTool().getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_gdt_ad_draw_video, null);
        gdtViewHolder = new GDTDrawVideoAdViewHolder(view);
        if (scene == 3) {
            gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
        } else {
            gdtViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
        }
        // Unlike the tt layout, the whole container is not a click view. Only layoutAction is, and
        // the title is added as a creative view for non-app ads.
        List<View> clickViews = new ArrayList<>();
        List<View> creativeViews = new ArrayList<>();
        gdtViewHolder.ad_title.setText(gdtAd.getTitle());
        if (gdtAd.isAppAd()) {
            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
        } else {
            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
        }
        if (scene == 1) {
            if (adInfo != null && adInfo.getVideoDuration() > 0) {
                gdtViewHolder.ad_video_time.setVisibility(View.VISIBLE);
            } else {
                gdtViewHolder.ad_video_time.setVisibility(View.GONE);
            }
            gdtViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
        } else {
            gdtViewHolder.ad_video_time.setVisibility(View.GONE);
            gdtViewHolder.tv_ad_desc.setText(gdtAd.getTitle());
        }
        if (!gdtAd.isAppAd()) {
            creativeViews.add(gdtViewHolder.layoutTitle);
        } else {
            // App ads send a title tap through the confirm dialog, as in the tt layout. Here
            // onTitleClick receives the ad pattern type rather than an interaction type.
            gdtViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BLogger.d("UAD_LOG", "gdtAdViewHolder.layoutTitle click");
                    final Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                        @Override
                        public void onDownload() {
                            gdtViewHolder.layoutAction.performClick();
                            if (customItemClickListener != null) {
                                customItemClickListener.onDownload();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (customItemClickListener != null) {
                                customItemClickListener.onCancel();
                            }
                        }
                    }, adInfo);
                    if (customItemClickListener != null) {
                        customItemClickListener.onTitleClick(gdtAd.getAdPatternType());
                    }

                    if (UnionActivityUtils.getInstance().getCurrentActivity() != null
                            && !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed()
                            && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                        dialog.show();
                    }
                }
            });
        }
        clickViews.add(gdtViewHolder.layoutAction);
        // The container and both view lists go to the SDK, with null as the third argument.
        gdtAd.bindAdToView(context, gdtViewHolder.layout_container_ad, null, clickViews, creativeViews);
        gdtAd.setNativeAdEventListener(new NativeADEventListener() {
            // Exposure does the same work as onAdShow on the tt path: notify, report show and
            // impression, preload the next draw ad, then start the scene-3 slide-in.
            @Override
            public void onADExposed() {
                if (interactionListener != null) {
                    interactionListener.onAdShow(null, 0);
                }
                AdReporter.reportShow(adInfo);
                AdReporter.reportImpress(adInfo);
                AdWaterfallManager.getInstance().preloadDrawAdWf(adSlot);
                animateInfoIn(gdtViewHolder != null ? gdtViewHolder.adInfoContainer : null);
            }

            @Override
            public void onADClicked() {
                if (interactionListener != null) {
                    interactionListener.onAdClick(null, 0);
                }
                AdReporter.reportClick(adInfo);
            }

            // SDK errors are forwarded as render failures with the SDK's message and code. Nothing
            // is reported through AdReporter.
            @Override
            public void onADError(AdError error) {
                if (interactionListener != null) {
                    interactionListener.onRenderFail(null, error.getErrorMsg(), error.getErrorCode());
                }
            }

            @Override
            public void onADStatusChanged() {
                // Updates the action label from the app status. For example, status 4 at 42
                // percent shows "下载42%". Status 32 also shows the download label, any other code
                // shows the landing label, and non-app ads always show the landing label.
                // Exceptions are swallowed.
                try {
                    if (gdtAd.isAppAd()) {
                        int status = gdtAd.getAppStatus();
                        switch (status) {
                            case 0: // APP 状态：应用未安装
                                gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
                                break;
                            case 1: // APP 状态：应用已安装
                                gdtViewHolder.ad_action.setText(R.string.draw_ad_action_open);
                                break;
                            case 4: // APP 状态：应用下载中
                                gdtViewHolder.ad_action.setText("下载" + gdtAd.getProgress() + "%");
                                break;
                            case 8: // APP 状态：应用下载完成，待安装
                                gdtViewHolder.ad_action.setText("安装");
                                break;
                            case 16: // APP 状态：应用下载失败，可以重新下载
                                gdtViewHolder.ad_action.setText("下载失败，重新下载");
                                break;
                            case 32:
                                gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
                                break;
                            default:
                                gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                                break;
                        }
                    } else {
                        gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                    }
                } catch (Exception e) {

                }
            }
        });
        // Playback options: autoplay policy 1, sound on in the feed, muted on the detail page, and
        // no progress bar.
        final VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(1);
        builder.setAutoPlayMuted(false);
        builder.setDetailPageMuted(true);
        builder.setNeedProgressBar(false);
        // Media events drive the same videoListener calls and countdown logic as the other
        // sources. Init, loading, ready, stop and clicked do nothing.
        gdtAd.bindMediaView(gdtViewHolder.video_layout, builder.build(), new NativeADMediaListener() {
            @Override
            public void onVideoInit() {

            }

            @Override
            public void onVideoLoading() {

            }

            @Override
            public void onVideoReady() {

            }

            @Override
            public void onVideoLoaded(int i) {
                if (videoListener != null) {
                    videoListener.onVideoLoad();
                }
            }

            @Override
            public void onVideoError(AdError adError) {
                if (videoListener != null) {
                    // The SDK gives a single code, so it is passed as both the error and the extra
                    // code. The log line pairs that code with the message.
                    videoListener.onVideoError(adError.getErrorCode(), adError.getErrorCode());
                }
                AdReportHelper.logAdEvent(adInfo.getSlotId(), "gdt", 60009, adError.getErrorCode() + ":" + adError.getErrorMsg());
            }

            @Override
            public void onVideoStart() {
                playStartTime = System.currentTimeMillis();
                if (videoListener != null) {
                    videoListener.onVideoAdStartPlay();
                }
                // Scene-1 start works as on the tt path: cancel any old timer, reset remainingTime
                // to the full duration, and count down in one-second steps through gdtViewHolder.
                if (scene == 1) {
                    if (adInfo != null && adInfo.getVideoDuration() > 0) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        remainingTime = adInfo.getVideoDuration(); // ms
                        BLogger.d("UAD_LOG", "onVideoStart");
                        countDownTimer = new CountDownTimer(remainingTime, 1000) {

                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingTime -= 1000;
                                    if (millisUntilFinished < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                    }
                                } catch (Exception e) {

                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            public void onFinish() {

                            }
                        };
                        countDownTimer.start();
                    }
                }
            }

            @Override
            public void onVideoPause() {
                // Reports exposure time since the last start or resume, then cancels the timer but
                // keeps it. remainingTime then holds the value to resume from.
                AdReporter.reportExposure(adInfo, System.currentTimeMillis() - playStartTime);
                playStartTime = 0;
                if (videoListener != null) {
                    videoListener.onVideoAdPaused();
                }
                BLogger.d("UAD_LOG", "onVideoPause");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }

            @Override
            public void onVideoResume() {
                // Unlike the tt and ks resume handlers, this one does not test scene.
                // remainingTime only becomes positive through a scene-1 start, so outside scene 1
                // no timer is made.
                playStartTime = System.currentTimeMillis();
                if (videoListener != null) {
                    videoListener.onVideoAdContinuePlay();
                }
                BLogger.d("UAD_LOG", "onVideoResume");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                if (remainingTime > 0) {
                    countDownTimer = new CountDownTimer(remainingTime, 1000) {

                        public void onTick(long millisUntilFinished) {
                            try {
                                remainingTime -= 1000;
                                if (millisUntilFinished < 0) {
                                    gdtViewHolder.ad_video_time.setText("0s");
                                } else {
                                    gdtViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                }
                            } catch (Exception e) {

                            }
                            BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                        }

                        public void onFinish() {

                        }
                    };
                    countDownTimer.start();
                }
            }

            @Override
            public void onVideoCompleted() {
                AdReporter.reportComplete(adInfo);
                if (videoListener != null) {
                    videoListener.onVideoAdComplete();
                }
                // On completion the label is forced to "0s", because the countdown's onFinish does
                // nothing.
                if (gdtViewHolder.ad_video_time != null) {
                    gdtViewHolder.ad_video_time.setText("0s");
                }
            }

            @Override
            public void onVideoStop() {

            }

            @Override
            public void onVideoClicked() {

            }
        });
        return view;
    }

    /**
     * Runs only in scene 3. After 3000 ms it builds a 400 ms slide from one container height below
     * up into place. 500 ms later it makes the container visible and starts the slide, so the bar
     * appears about 3.5 s after exposure. A null container, or any exception, ends the call
     * quietly.
     */
    private void animateInfoIn(final RelativeLayout container) {
        if (container == null) return;
        try {
            if (scene == 3) {
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (container != null) {
                            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);
                            animation.setDuration(400);
                            container.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    container.setVisibility(View.VISIBLE);
                                    container.startAnimation(animation);
                                }
                            }, 500);
                        }
                    }
                }, 3000);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 头条通用模版，作为fallback展示
     *
     * @param ttDrawFeedAd
     * @return
     */
    private View buildGenericTtView(TTDrawFeedAd ttDrawFeedAd) {
        // Builds the fallback layout for tt feed ads outside scenes 1-3: icons, cover, titles, a
        // description with an inline logo, the progress range, and the close and action views.
        // render later runs startDetailAnimation on this layout.
        if (ttDrawFeedAd == null) return null;
        final Context context = AdUnionTool.getAdTool().getContext();
        ttDrawFeedAd.setCanInterruptVideoPlay(true);
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_ad_draw_video, null);
        genericViewHolder = new DrawVideoAdViewHolder(view);
        genericViewHolder.video_layout.setVisibility(View.VISIBLE);
        View videoView = ttDrawFeedAd.getAdView();
        ttDrawFeedAd.setCanInterruptVideoPlay(true);
        // The icon URL is loaded into both the head and app icons when present; otherwise both
        // show the SDK's logo bitmap.
        if (ttDrawFeedAd.getIcon() != null && ttDrawFeedAd.getIcon().getImageUrl() != null) {
            Glide.with(context).load(ttDrawFeedAd.getIcon().getImageUrl()).into(genericViewHolder.iv_head_icon);
            Glide.with(context).load(ttDrawFeedAd.getIcon().getImageUrl()).into(genericViewHolder.iv_app_icon);
        } else {
            genericViewHolder.iv_head_icon.setImageBitmap(ttDrawFeedAd.getAdLogo());
            genericViewHolder.iv_app_icon.setImageBitmap(ttDrawFeedAd.getAdLogo());
        }
        if (ttDrawFeedAd.getVideoCoverImage() != null && ttDrawFeedAd.getVideoCoverImage().getImageUrl() != null) {
            Glide.with(context).load(ttDrawFeedAd.getVideoCoverImage().getImageUrl()).into(genericViewHolder.img_thumb);
        }
        genericViewHolder.user_nick_name.setText(ttDrawFeedAd.getTitle());
        genericViewHolder.tv_app_name.setText(ttDrawFeedAd.getTitle());
        genericViewHolder.tv_desc.setText(ttDrawFeedAd.getDescription());
        genericViewHolder.tv_app_desc.setText(ttDrawFeedAd.getDescription());
        // The logo drawable is sized to 28 × 16 dp through dpToPx.
        Drawable drawable = context.getResources().getDrawable(R.mipmap.draw_video_ad_logo_icon);
        drawable.setBounds(0, 0, dpToPx(context, 28), dpToPx(context, 16));
        ImageSpan imgSpan = new ImageSpan(drawable);
        // The span covers characters 1 to 3 of " ad", so "ad" is drawn as the logo after one
        // space, appended to the description.
        SpannableString spanString = new SpannableString(" ad");
        spanString.setSpan(imgSpan, 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        genericViewHolder.tv_desc.append(spanString);
        genericViewHolder.video_layout.removeAllViews();
        genericViewHolder.video_layout.addView(videoView);
        // The progress bar's maximum is the SDK duration times 1000, cast to int; for example,
        // 15.5 gives 15500.
        int maxProgress = (int) (ttDrawFeedAd.getVideoDuration() * 1000);
        genericViewHolder.pb_ad.setMax(maxProgress);
        // The close button slides the detail card 1000 px left over 300 ms. The detail block
        // slides back to 0 only if the card ends exactly at -1000, not when the slide is cut
        // short.
        genericViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genericViewHolder.rl_ad_detail_card.animate().translationX(-1000).setDuration(300).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (genericViewHolder.rl_ad_detail_card.getTranslationX() == (float) -1000) {
                            genericViewHolder.ll_ad_detail.animate().translationX(0).setDuration(300).start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }
        });
        genericViewHolder.tv_video_ad_action.setSelected(true);
        // When the SDK's button text equals the view_detail string, " >" is appended to both the
        // button and the label. Other texts are shown as given.
        if (context.getResources().getString(R.string.view_detail).equals(ttDrawFeedAd.getButtonText())) {
            genericViewHolder.btn_video_ad_action.setText(ttDrawFeedAd.getButtonText() + " >");
            genericViewHolder.tv_video_ad_action.setText(ttDrawFeedAd.getButtonText() + " >");
        } else {
            genericViewHolder.btn_video_ad_action.setText(ttDrawFeedAd.getButtonText());
            genericViewHolder.tv_video_ad_action.setText(ttDrawFeedAd.getButtonText());
        }
        // In this layout the container, the button and the label are all click views.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(genericViewHolder.layout_container_ad);
        List<View> creativeViews = new ArrayList<>();
        clickViews.add(genericViewHolder.btn_video_ad_action);
        clickViews.add(genericViewHolder.tv_video_ad_action);
        // Show and click reporting match the self-rendered path, but there is no slide-in here.
        ttDrawFeedAd.registerViewForInteraction(genericViewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {

            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                AdReporter.reportClick(adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdClick(view, 0);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (interactionListener != null) {
                    interactionListener.onAdShow(null, 0);
                }
                AdReporter.reportShow(adInfo);
                AdReporter.reportImpress(adInfo);
                AdWaterfallManager.getInstance().preloadDrawAdWf(adSlot);
            }
        });
        // These video callbacks forward and report events, but no countdown runs in this layout.
        ttDrawFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ad) {
                if (videoListener != null) {
                    videoListener.onVideoLoad();
                }
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
                if (videoListener != null) {
                    videoListener.onProgressUpdate(current, duration);
                }
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                if (videoListener != null) {
                    videoListener.onVideoError(errorCode, extraCode);
                }
                AdReportHelper.logAdEvent(adInfo.getSlotId(), "tt", 60009, errorCode + ":" + extraCode);
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                playStartTime = System.currentTimeMillis();
                if (videoListener != null) {
                    videoListener.onVideoAdStartPlay();
                }
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
                playStartTime = System.currentTimeMillis();
                if (videoListener != null) {
                    videoListener.onVideoAdContinuePlay();
                }

            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                AdReporter.reportExposure(adInfo, System.currentTimeMillis() - playStartTime);
                playStartTime = 0;
                if (videoListener != null) {
                    videoListener.onVideoAdPaused();
                }
            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                AdReporter.reportComplete(adInfo);
                if (videoListener != null) {
                    videoListener.onVideoAdComplete();
                }
            }
        });
        // Download tracking matches the self-rendered path, with its own once-only flags.
        if (ttDrawFeedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ttDrawFeedAd.setDownloadListener(new TTAppDownloadListener() {
                private boolean downloadStarted;
                private boolean downloadFinished;

                @Override
                public void onIdle() {

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!downloadStarted) {
                        Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载开始");
                        AdReporter.reportDownloadStart(adInfo);
                        downloadStarted = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载出错");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    if (!downloadFinished) {
                        Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载完成");
                        AdReporter.reportInstallStart(adInfo);
                        if (adInfo != null) {
                            String packageName = adInfo.getDownloadPkgName();
                            Log.d("UAD_LOG", "准备安装头条Draw视频流广告(自渲染) " + packageName);
                            AdLoader2.cacheAdInfo(packageName, adInfo);
                        }
                        downloadFinished = true;
                    }
                }

                @Override
                public void onInstalled(String fileName, String appName) {

                }
            });
        }
        return view;
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    /**
     * Builds or renders the view for this source and delivers it through onRenderSuccess. The
     * checks run in order: adx, tt feed, gdt, tt express, ks. If none matches, the listener is
     * only stored. A call made while a listener is already set returns before any of this.
     */
    @Override
    public void setInteractionListener(InteractionListener listener) {
        if (interactionListener != null) return;
        this.interactionListener = listener;
        if (source.equalsIgnoreCase("adx") && adxDrawAd != null) {
            // The adx wrapper passes only render success on to the caller's listener; adx clicks,
            // shows and failures stop here. render() follows, and its result arrives through this
            // callback.
            adxDrawAd.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {

                }

                @Override
                public void onAdShow(View view, int i) {

                }

                @Override
                public void onRenderFail(View view, String reason, int code) {

                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    listener.onRenderSuccess(view, width, height);
                }
            });
            adxDrawAd.render();
            return;
        }

        // Scenes 1-3 use the self-rendered layout, and any other value uses the generic one.
        // Success is reported at once, with width and height 0.
        if (source.equalsIgnoreCase("tt") && ttDrawFeedAd != null) {
            if (scene == 3 || scene == 2 || scene == 1) {
                drawView = buildTtView(ttDrawFeedAd);
            } else {
                drawView = buildGenericTtView(ttDrawFeedAd);
            }
            interactionListener.onRenderSuccess(drawView, 0, 0);
            return;
        }

        if (source.equalsIgnoreCase("gdt") && gdtAd != null) {
            drawView = buildGdtView(gdtAd);
            interactionListener.onRenderSuccess(drawView, 0, 0);
            return;
        }
        // The express listeners must be bound before render, because render success and failure
        // arrive only through them.
        if (source.equalsIgnoreCase("tt") && ttExpressAd != null) {
            bindTtExpressListener();
            ttExpressAd.render();
            return;
        }
        // Outside scenes 1-3 drawView stays null, and getDrawView returns the SDK view instead.
        // The success callback always carries the SDK draw view for the current activity, with the
        // screen width in dp and the height from UIUtils. The ks listener is bound afterwards.
        if (source.equalsIgnoreCase("ks") && ksDrawAd != null) {
            if (scene == 3 || scene == 2 || scene == 1) {
                drawView = buildKsView(ksDrawAd);
            }
            if (listener != null) {
                float adWidth = UIUtils.getScreenWidthDp(UnionActivityUtils.getInstance().getCurrentActivity());
                float adHeight = UIUtils.getHeight(UnionActivityUtils.getInstance().getCurrentActivity());
                listener.onRenderSuccess(ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity()), adWidth, adHeight);
            }
            bindKsListener();
            return;
        }
    }

    /**
     * Forwards the ks SDK's click, show and video events. Start and resume drive the scene-1
     * countdown as on the tt path, and pause cancels the timer but keeps it. ksDrawAd must be
     * non-null.
     */
    private void bindKsListener() {
        ksDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                if (interactionListener != null) {
                    interactionListener.onAdClick(null, 0);
                }
                AdReporter.reportClick(adInfo);
            }

            @Override
            public void onAdShow() {
                if (interactionListener != null) {
                    interactionListener.onAdShow(null, 0);
                }
                AdReporter.reportShow(adInfo);
                AdReporter.reportImpress(adInfo);
                AdWaterfallManager.getInstance().preloadDrawAdWf(adSlot);
                animateInfoIn(ksViewHolder != null ? ksViewHolder.adInfoContainer : null);
            }

            @Override
            public void onVideoPlayStart() {
                // Marks the start of a playback segment, which the next pause callback measures
                // for its exposure report.
                playStartTime = System.currentTimeMillis();
                if (videoListener != null) {
                    videoListener.onVideoAdStartPlay();
                }
                BLogger.d("UAD_LOG", "onVideoPlayStart");
                if (scene == 1) {
                    if (adInfo != null && adInfo.getVideoDuration() > 0) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        remainingTime = adInfo.getVideoDuration(); // ms
                        countDownTimer = new CountDownTimer(remainingTime, 1000) {

                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingTime -= 1000;
                                    if (millisUntilFinished < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                    }
                                } catch (Exception e) {

                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            public void onFinish() {

                            }
                        };
                        countDownTimer.start();
                    }
                }
            }

            @Override
            public void onVideoPlayPause() {
                BLogger.d("UAD_LOG", "onVideoPlayPause");
                // Exposure covers the time since the last start or resume. playStartTime is then
                // cleared, and the timer is cancelled but kept.
                AdReporter.reportExposure(adInfo, System.currentTimeMillis() - playStartTime);
                playStartTime = 0;
                if (videoListener != null) {
                    videoListener.onVideoAdPaused();
                }

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

            }

            @Override
            public void onVideoPlayResume() {
                playStartTime = System.currentTimeMillis();
                BLogger.d("UAD_LOG", "onVideoPlayResume");
                if (videoListener != null) {
                    videoListener.onVideoAdContinuePlay();
                }

                if (scene == 1) {
                    if (adInfo != null && remainingTime > 0) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        countDownTimer = new CountDownTimer(remainingTime, 1000) {

                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingTime -= 1000;
                                    if (millisUntilFinished < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                    }
                                } catch (Exception e) {

                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            public void onFinish() {

                            }
                        };
                        countDownTimer.start();
                    }
                }
            }

            @Override
            public void onVideoPlayEnd() {
                AdReporter.reportComplete(adInfo);
                if (videoListener != null) {
                    videoListener.onVideoAdComplete();
                }
            }

            // The ks callback has no codes, so a fixed 403 is passed as both codes and logged as
            // "403:403".
            @Override
            public void onVideoPlayError() {
                if (videoListener != null) {
                    videoListener.onVideoError(403, 403);
                }
                AdReportHelper.logAdEvent(adInfo.getSlotId(), "ks", 60009, "403:403");
            }
        });
    }

    /**
     * Allows playback to be interrupted, then sets the interaction, video and download listeners.
     * Show, click and render callbacks pass the SDK's own view and type through unchanged.
     */
    private void bindTtExpressListener() {
        ttExpressAd.setCanInterruptVideoPlay(true);
        ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                if (interactionListener != null) {
                    interactionListener.onAdClick(view, i);
                }
                AdReporter.reportClick(adInfo);
            }

            @Override
            public void onAdShow(View view, int i) {
                if (interactionListener != null) {
                    interactionListener.onAdShow(view, i);
                }
                AdReporter.reportShow(adInfo);
                AdReporter.reportImpress(adInfo);
                AdWaterfallManager.getInstance().preloadDrawAdWf(adSlot);
            }

            @Override
            public void onRenderFail(View view, String reason, int code) {
                if (interactionListener != null) {
                    interactionListener.onRenderFail(view, reason, code);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (interactionListener != null) {
                    interactionListener.onRenderSuccess(view, width, height);
                }
            }
        });
        // No countdown runs on this path, but playStartTime and exposure reporting work as on the
        // others.
        ttExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
            @Override
            public void onVideoLoad() {
                if (videoListener != null) {
                    videoListener.onVideoLoad();
                }
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                if (videoListener != null) {
                    videoListener.onVideoError(errorCode, extraCode);
                }
                AdReportHelper.logAdEvent(adInfo.getSlotId(), "tt", 60009, errorCode + ":" + extraCode);
            }

            @Override
            public void onVideoAdStartPlay() {
                playStartTime = System.currentTimeMillis();
                if (videoListener != null) {
                    videoListener.onVideoAdStartPlay();
                }
            }

            @Override
            public void onVideoAdPaused() {
                AdReporter.reportExposure(adInfo, System.currentTimeMillis() - playStartTime);
                playStartTime = 0;
                if (videoListener != null) {
                    videoListener.onVideoAdPaused();
                }
            }

            @Override
            public void onVideoAdContinuePlay() {
                playStartTime = System.currentTimeMillis();
                if (videoListener != null) {
                    videoListener.onVideoAdContinuePlay();
                }
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
                if (videoListener != null) {
                    videoListener.onProgressUpdate(current, duration);
                }
            }

            @Override
            public void onVideoAdComplete() {
                AdReporter.reportComplete(adInfo);
                if (videoListener != null) {
                    videoListener.onVideoAdComplete();
                }
            }

            @Override
            public void onClickRetry() {

            }
        });
        // Download tracking for express ads uses the same once-only flags as the feed paths.
        if (ttExpressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ttExpressAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {

                }

                private boolean downloadStarted;
                private boolean downloadFinished;

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!downloadStarted) {
                        Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载开始");
                        AdReporter.reportDownloadStart(adInfo);
                        downloadStarted = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载出错");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    if (!downloadFinished) {
                        Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载完成");
                        AdReporter.reportInstallStart(adInfo);
                        if (adInfo != null) {
                            String packageName = adInfo.getDownloadPkgName();
                            Log.d("UAD_LOG", "准备安装头条Draw视频流广告(模版) " + packageName);
                            AdLoader2.cacheAdInfo(packageName, adInfo);
                        }
                        downloadFinished = true;
                    }
                }

                @Override
                public void onInstalled(String fileName, String appName) {

                }
            });
        }
    }

    /**
     * 通用模版的详情动画
     */
    private void startDetailAnimation() {
        // Resets the generic layout before each run. The button is hidden and unselected, the
        // detail card is hidden and moved 1000 px left, and the detail block returns to 0. It then
        // loads draw_video_detail_anim aimed at ll_ad_detail. genericViewHolder must already be
        // built.
        if (detailAnimator != null) {
            detailAnimator.cancel();
            detailAnimator = null;
        }
        genericViewHolder.btn_video_ad_action.setVisibility(View.GONE);
        genericViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
        genericViewHolder.rl_ad_detail_card.setTranslationX(-1000);
        genericViewHolder.rl_ad_detail_card.clearAnimation();
        genericViewHolder.ll_ad_detail.setTranslationX(0);
        genericViewHolder.ll_ad_detail.clearAnimation();
        genericViewHolder.btn_video_ad_action.setSelected(false);
        detailAnimator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);
        detailAnimator.setTarget(genericViewHolder.ll_ad_detail);
        detailAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Two delayed steps run from the animation start: the button becomes visible after
                // 3000 ms and selected after 5000 ms. Both are skipped if release has cleared the
                // holder. Handler() uses the calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (genericViewHolder != null) {
                            genericViewHolder.btn_video_ad_action.setVisibility(View.VISIBLE);
                        }
                    }
                }, 3000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (genericViewHolder != null) {
                            genericViewHolder.btn_video_ad_action.setSelected(true);
                        }
                    }
                }, 5000);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // When the detail animation ends, the card is shown and slides from -1000 to 0
                // over 300 ms.
                genericViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                genericViewHolder.rl_ad_detail_card.animate().translationX(0).setDuration(300).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        detailAnimator.start();
    }

    @Override
    public double getVideoDuration() {
        // Returns seconds. adx asks its ad; tt (both forms), ks and gdt divide adInfo's
        // milliseconds by 1000.0, so 15000 becomes 15.0. It returns 0 when adInfo is null or the
        // source matches nothing.
        double videoDuration = 0;
        if (source.equalsIgnoreCase("adx") && adxDrawAd != null) {
            return adxDrawAd.getDuration();
        }
        if (source.equalsIgnoreCase("tt") && adInfo != null) {
            return adInfo.getVideoDuration() / 1000.0;
        }
        if (source.equalsIgnoreCase("ks") && adInfo != null) {
            return adInfo.getVideoDuration() / 1000.0;
        }
        if (source.equalsIgnoreCase("gdt") && adInfo != null) {
            return adInfo.getVideoDuration() / 1000.0;
        }
        return videoDuration;
    }

    @Override
    public String getCpm() {
        // "0" is returned only when adInfo is null; otherwise adInfo's value is returned as it is.
        String cpm = "0";
        if (adInfo != null) {
            cpm = adInfo.getCpm();
        }
        return cpm;
    }

    @Override
    public String getTitle() {
        // adx reads its own ad; the other sources read adInfo. "" is returned when adInfo is null
        // or the source matches nothing.
        String title = "";
        if (source.equalsIgnoreCase("adx") && adxDrawAd != null) {
            return adxDrawAd.getTitle();
        }
        if (source.equalsIgnoreCase("tt") && adInfo != null) {
            title = adInfo.getTitle();
        }
        if (source.equalsIgnoreCase("ks") && adInfo != null) {
            title = adInfo.getTitle();
        }
        if (source.equalsIgnoreCase("gdt") && adInfo != null) {
            title = adInfo.getTitle();
        }
        return title;
    }

    @Override
    public String getId() {
        // Works like getTitle: adx reads its own ad, and the others use adInfo's ad id, with "" as
        // the fallback.
        String id = "";
        if (source.equalsIgnoreCase("adx") && adxDrawAd != null) {
            return adxDrawAd.getId();
        }
        if (source.equalsIgnoreCase("tt") && adInfo != null) {
            id = adInfo.getAdId();
        }
        if (source.equalsIgnoreCase("ks") && adInfo != null) {
            id = adInfo.getAdId();
        }
        if (source.equalsIgnoreCase("gdt") && adInfo != null) {
            id = adInfo.getAdId();
        }
        return id;
    }

    /**
     * 仅广点通广告需要 resume
     */
    @Override
    public void resume() {
        // Only the gdt ad is resumed; every other source ignores this call.
        if (gdtAd != null) {
            gdtAd.resume();
        }
    }

    @Override
    public void destroy() {
        // Destroys only the gdt and tt feed ads. adx and express ads are destroyed in release.
        if (gdtAd != null) {
            gdtAd.destroy();
        }
        if (ttDrawFeedAd != null) {
            ttDrawFeedAd.destroy();
        }
    }

    /**
     * 渲染
     */
    @Override
    public void render() {
        // adx playback starts through a task posted to the main looper, so render may be called
        // from any thread. A tt feed ad outside scenes 1-3 starts the generic detail animation,
        // which needs the layout from setInteractionListener. All other cases do nothing.
        if (source.equalsIgnoreCase("adx") && adxDrawAd != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adxDrawAd.startVideo();
                }
            });
            return;
        }
        if (source.equalsIgnoreCase("tt") && ttDrawFeedAd != null) {
            if (scene != 3 && scene != 2 && scene != 1) {
                startDetailAnimation();
            }
            return;
        }
    }

    @Override
    public String getSource() {
        // Returns the constructor's tag, whereas source() returns adInfo's own source, or null
        // when adInfo is null.
        return source;
    }

    @Override
    public String source() {
        return adInfo != null ? adInfo.getSource() : null;
    }

    @Override
    public boolean isValid() {
        // The ad is valid while its age is below adInfo's valid time. When that is missing or not
        // positive, the limit is 20 × 60 × 1000 = 1,200,000 ms: an age of 1,199,999 ms is valid,
        // and 1,200,000 is not.
        long timeout = adInfo != null && adInfo.getValidTime() > 0 ? adInfo.getValidTime() : 20 * 60 * 1000;//预设缓存时长20分钟
        return System.currentTimeMillis() - loadTime < timeout;
    }

    @Override
    public String getCacheTime() {
        // Age in whole seconds as text; for example, 65,432 ms gives "65".
        long age = System.currentTimeMillis() - loadTime;
        return (age / 1000) + "";
    }

    @Override
    public View getDrawView() {
        // adx returns its own view, tt feed and gdt return the built drawView, and express returns
        // its ad view. ks returns the wrapper in scenes 1-3, otherwise a fresh SDK view for the
        // current activity. Any other case returns null, as does drawView before
        // setInteractionListener.
        if (source.equalsIgnoreCase("adx") && adxDrawAd != null) {
            return adxDrawAd.getView();
        }

        if (source.equalsIgnoreCase("tt") && ttDrawFeedAd != null) {
            return drawView;
        }

        if (source.equalsIgnoreCase("tt") && ttExpressAd != null) {
            return ttExpressAd.getExpressAdView();
        }
        if (source.equalsIgnoreCase("ks") && ksDrawAd != null) {
            if (scene == 3 || scene == 2 || scene == 1) {
                return drawView;
            } else {
                return ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity());
            }
        }
        if (source.equalsIgnoreCase("gdt") && gdtAd != null) {
            return drawView;
        }
        return null;
    }

    @Override
    public String getWfSort() {
        // "" is returned when adInfo is null.
        return adInfo == null ? "" : adInfo.getWfSort();
    }

    @Override
    public void release() {
        // adx and express ads are destroyed, and the ad references, holders and view are cleared.
        // Each callback checks its listener for null, so forwarding stops after the listeners are
        // cleared, though reports from SDK listeners that are still registered may continue.
        if (adxDrawAd != null) {
            adxDrawAd.destroy();
            adxDrawAd = null;
        }

        if (ttDrawFeedAd != null) {
            ttDrawFeedAd = null;
        }

        if (ttExpressAd != null) {
            ttExpressAd.destroy();
        }

        if (ksDrawAd != null) {
            ksDrawAd = null;
        }
        if (detailAnimator != null) {
            detailAnimator.cancel();
            detailAnimator = null;
        }
        genericViewHolder = null;
        gdtViewHolder = null;
        drawView = null;
        // Cancels this instance's countdown timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // With interactionListener cleared, a later setInteractionListener call is no longer
        // ignored.
        interactionListener = null;
        videoListener = null;
        customItemClickListener = null;
    }
}
