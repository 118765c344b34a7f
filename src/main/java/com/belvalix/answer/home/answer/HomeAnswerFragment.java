/*
 * Fetches one quiz question at a time from the server and shows it in one of three layouts: a text
 * or mp3 answer list, a picture answer list, or an idiom fill-in grid with a row of option tiles.
 * It plays the question's audio and can run a ten-second countdown before posting the answer. The
 * result or error dialog calls back through AdRewardCallback, and each callback loads the next
 * question. The shared fields question, submitted, submitting, countdown, currentPosition and
 * idiomEntries tie the steps together, and the order of a round is loadQuestion, then
 * renderQuestion, then submitAnswer, then a dialog callback. EventBus events, account changes and
 * lifecycle methods can start a reload or pause and resume audio.
 */
package com.belvalix.answer.home.answer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.message.AnswerRefreshMessageEvent;
import com.liquid.box.message.BarrageMessageEvent;
import com.liquid.box.message.BoxGuideMessage;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.belvalix.answer.customview.MusicHeaderView;
import com.belvalix.answer.customview.TitleView;
import com.belvalix.answer.home.answer.adapter.AnswerListAdapterNew;
import com.belvalix.answer.home.answer.adapter.IdiomAdapter;
import com.belvalix.answer.home.answer.adapter.TabAdapter;
import com.belvalix.answer.home.answer.entity.AnswerEntity;
import com.belvalix.answer.home.answer.entity.LuckListEntry;
import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.belvalix.answer.home.answer.entity.TabEntry;
import com.belvalix.answer.player.AnswerVideoPlayer;

import ad.waterfall.AdManager;
import ad.waterfall.ActivateHelper;
import ad.waterfall.AudioPlayer;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.app.hubert.guide.core.Controller;
import ad.waterfall.ImageLoader;
import ad.waterfall.Logger;
import ad.waterfall.NetworkUtils2;
import ad.waterfall.PrefsHelper;
import com.gyf.immersionbar.ImmersionBar;
import ad.waterfall.UserInfo;
import ad.waterfall.TongdunInfoCallBack;
import ad.waterfall.EventReporter;
import ad.waterfall.AppConfig;
import ad.waterfall.UpdateDialogs;
import ad.waterfall.RateLimiter;
import ad.waterfall.ToastUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 首页答题Fragment
 * 职责：加载和展示游戏内容，处理音频播放，展示广告
 */
public class HomeAnswerFragment extends BaseFragment implements View.OnClickListener, UserInfo.AccountListener {
    private View rootView;
    /**
     * Latest question parsed from the server. It stays null until the first successful load, and
     * several click and event handlers return early while it is null.
     */
    private QuestionEntity question;
    private MusicHeaderView musicHeader;
    private TextView questionTitle;//题目文字
    private RecyclerView questionRecycler;//题目结构
    private RelativeLayout answerLayout;
    private ImageView answerImage;//答案图片
    private RecyclerView idiomRecycler;//成语 recycle
    private AnswerListAdapterNew answerListAdapter;//题目答案适配 新
    /**
     * Handler player from AudioPlayer that plays the question track; it is released in
     * onDestroyView.
     */
    private AudioPlayer musicPlayer;
    private List<QuestionEntity.AnswerListBean> answerList;//答案列表
    /**
     * Keyed by each entry's grid position, not by list order, so a lookup for a position the
     * server did not send returns null.
     */
    private SparseArray<QuestionEntity.IdiomDataEntry> idiomEntries;//成语 map
    /**
     * Grid position of the blank that option clicks fill; buildIdiomData sets it to the first
     * blank and correct answers move it to the next one.
     */
    private int currentPosition;//当前点击的成语位置
    private IdiomAdapter idiomAdapter;
    private List<QuestionEntity.AnswerListBean> idiomAnswerList;//成语选项列表
    private LinearLayout idiomList;//成语选项列表
    private RecyclerView tabRecycler;                //导航栏 recycle
    private TabAdapter tabAdapter;             //导航页适配器
    private List<TabEntry.DataBean.TabListBean> tabList;      //导航栏数据源
    /**
     * Each inner list holds the grid positions that form one idiom; a position can sit in more
     * than one group where idioms cross.
     */
    private ArrayList<ArrayList<Integer>> idiomGroups;//成语分组选项
    /**
     * Ids of the answer positions in server order, filled only when right_answer is "1"; the head
     * of the list is the option that refreshGuideHints highlights.
     */
    private List<String> rightAnswerIds;//需要引导提示的答案id
    /**
     * Sent as the navigation parameter, so an unset value is concatenated as the text "null";
     * loadNavigationTabs overwrites it with the server default unless a tab was just picked.
     */
    private String currentTabId;//当前选中的 tabId
    /**
     * Count of idiom groups found complete; once it equals idiomGroups.size() the idiom round is
     * submitted.
     */
    private int solvedIdiomCount;//解出的成语个数
    private RelativeLayout answerMainLayout;//答题主页面
    private LottieAnimationView boomAnimation;
    private RelativeLayout barrageLayout;//爆炸弹幕布局
    private ImageView barrageIcon;//爆炸弹幕icon
    private TextView barrageText;//爆炸弹幕text
    private ImageView hitButton;
    private RelativeLayout containerLayout;//列表父布局
    private RelativeLayout timeActivityLayout;
    private TextView activityTitle;
    private TextView tipDesc;
    private View lotteryLayout;
    private TextView lotteryText;
    private LottieAnimationView lotteryAnimation;
    private ImageView lotteryImage;
    private View guideItem;//引导
    private Controller overlayHelper;
    private LottieAnimationView coinAnimation;//金币动画
    private LottieAnimationView goldAnimation;//金币动画
    private RelativeLayout timerLayout;
    private TextView timerText;
    private ObjectAnimator shakeAnimator;
    private RelativeLayout potLayout;//宝箱布局
    /**
     * Counts down once per second from the value renderQuestion sets. Starting at 10, the first
     * tick shows "9s" and the tenth shows "0s" and submits with -2, but only when the page is
     * visible and nothing was submitted yet. At zero it stops reposting, so setUserVisibleHint and
     * onResume re-check countdown <= 0 to submit once the page is shown again.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("timeRunnable", countdown + "  ");
            countdown--;
            timerText.setText(countdown + "s");
            if (countdown <= 0) {
                if (getUserVisibleHint() & !submitted) {
                    submitAnswer(-2);
                }
            } else {
                timerHandler.postDelayed(countdownRunnable, 1000);
            }
        }
    };
    private TextView potCountText;
    private ImageView canGetIcon;//宝箱可领取icon
    /**
     * Reset on every loadQuestion and set once submitAnswer passes its guards, so the timeout
     * paths cannot submit the same question twice.
     */
    private boolean submitted = false;//防止重复提交答案
    private LinearLayout potCountLayout;//宝箱奖励数量
    private ImageView potIcon;
    /**
     * Set by refresh event 11 and shown as "+N" above the pot when the coin animation ends; every
     * finished shake resets it to 0.
     */
    private int pendingRewardCoins = 0;//待加金币数量
    /**
     * Once set by refresh event 12, a finished shake does not schedule another loop;
     * renderQuestion clears it for each new question.
     */
    private boolean ybWaiting = false;//强制奖励等待

    /**
     * 控制音乐播放逻辑
     *
     * @param isVisibleToUser 如果为true，则恢复播放；如果为false，则暂停播放。
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Static flag read by the video player to know whether this page is on screen.
        AnswerVideoPlayer.videoVisible = isVisibleToUser;
        // isPaused comes from BaseFragment; the status bar and coin text are refreshed only when
        // the page is shown and not paused.
        if (isVisibleToUser && !isPaused) {
            applyStatusBar();
            refreshTitleView();
        }
        if (musicPlayer != null && question != null) {
            if (isVisibleToUser && !isPaused) {
                // If the track last started is still the current one it is resumed; otherwise
                // playCurrentUrl starts the question's URL from the beginning.
                if (Objects.equals(playUrl, lastPlayUrl)) {
                    playAudio();
                } else {
                    if (question == null) {
                        loadQuestion("0", "0");
                    } else {
                        playCurrentUrl();
                    }
                }
            } else {
                stopAudio();
            }
        }
        // Catches a countdown that reached zero while the page was hidden, because the timer stops
        // posting at zero.
        if (countdown <= 0 && !submitted & isVisibleToUser) {
            submitAnswer(-2);
        }
        // Hiding the page pauses the effect player, clears isTimerCancelled and removes any
        // overlay guide still on screen.
        if (!isVisibleToUser) {
            AudioPlayer.getEffectPlayer().pauseSecondary();
            isTimerCancelled = false;
            if (overlayHelper != null) {
                overlayHelper.remove();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("AnswerFragment", "onStart isVisible() " + isVisible() + " getUserVisibleHint " + getUserVisibleHint());
        // When visible, the secondary effect is paused only if the primary effect is playing; when
        // hidden it is always paused.
        if (getUserVisibleHint()) {
            if (AudioPlayer.getEffectPlayer().primaryPlayer.isPlaying()) {
                AudioPlayer.getEffectPlayer().pauseSecondary();
            }
        } else {
            AudioPlayer.getEffectPlayer().pauseSecondary();
        }
    }

    /**
     * 根据网络状态切换空视图和内容视图
     *
     * @param isEmpty
     */
    private void showNetEmpty(boolean isEmpty) {
        // The empty view doubles as a retry button that reloads with empty relive and question id
        // values.
        if (isEmpty) {
            contentLayout.setVisibility(View.INVISIBLE);
            netEmptyLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadQuestion("", "");
                }
            });
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void applyStatusBar() {
        if (getUserVisibleHint()) {
            ImmersionBar.with(this).statusBarDarkFont(true).init();
        }
    }

    /**
     * 刷新标题栏
     */
    private void refreshTitleView() {
        if (titleView != null) {
            titleView.refreshCoinText();
        }
    }

    /**
     * 播放 url
     */
    private void playCurrentUrl() {
        // Nothing plays while the new-user guide dialog is open; its dismiss listener calls this
        // method again. Both URL fields get the raw play_url, while loadQuestion may later replace
        // playUrl with the proxy's value, and the equality of the two decides between resume and
        // restart.
        if (getUserVisibleHint()) {
            if (isShowingGuide) return;
            if (musicPlayer != null && question != null) {
                musicPlayer.playUrl(question.getGame_data().getPlay_url());
                lastPlayUrl = question.getGame_data().getPlay_url();
                playUrl = question.getGame_data().getPlay_url();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before loadQuestion because its callback writes into them.
        rootView = inflater.inflate(R.layout.fragment_answer_new, container, false);
        initViews();
        loadQuestion("0", "");
        UserInfo.getInstance().addAccountListener(this);
        showFirstEnterGuide();
        Logger.debug("setUserVisibleHint", ">>onCreateView ");
        // onDestroyView nulls the callback, so a recreated view builds a fresh one here.
        if (rewardCallback == null) {
            rewardCallback = new AdRewardCallback(this);
        }
        // The fragment unregisters only in onDestroy, so a second onCreateView on the same
        // instance would otherwise register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    /**
     * 引导窗
     */
    private void showFirstEnterGuide() {
        //检测第一次进入app，弹出引导
        if (PrefsHelper.getBoolean("file_user_data", "is_first_enter_home", true)) {
            // Returning before the flag is written means the guide still appears on a later entry
            // once status is no longer 1.
            if (AppConfig.status == 1) return;
            // Blocks playCurrentUrl until the dialog is dismissed, so music does not start under
            // the guide.
            isShowingGuide = true;
            PrefsHelper.putBoolean("file_user_data", "is_first_enter_home", false);
            UpdateDialogs.showNewUserGuideDialog(getActivity(), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isShowingGuide = false;
                    playCurrentUrl();
                }
            });
        }
    }

    private TitleView titleView;
    private LinearLayout netEmptyLayout;
    private View contentLayout;
    private TextView endText;
    private View answerHeadLayout;
    private TextView cashText;
    private View noGoldTitleLeft;

    private void initViews() {
        containerLayout = rootView.findViewById(R.id.layout_container);
        coinAnimation = rootView.findViewById(R.id.lottie_coin);
        // When the coin animation ends it is hidden, the coin text is pulsed and the balance is
        // refreshed. In pot mode, a pending reward floats up 50 pixels over 1200 ms as "+N" and
        // then hides. The pot gives one shake, and the end of that shake resets
        // pendingRewardCoins.
        coinAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coinAnimation.setVisibility(View.GONE);
                // The same Animation instance is started on both views, so they pulse together.
                Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_coin);
                cashText.startAnimation(animation2);
                noGoldTitleLeft.startAnimation(animation2);
                refreshTitleView();
                if (Objects.equals(AppConfig.ybFlag, "s3")) {//宝箱退出动画
                    if (pendingRewardCoins > 0) {
                        potCountLayout.clearAnimation();
                        potCountText.setText("+" + pendingRewardCoins);
                        potCountLayout.setVisibility(View.VISIBLE);
                        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -50);
                        translateAnimation.setDuration(1200);
                        potCountLayout.startAnimation(translateAnimation);
                        //弹窗消失
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                potCountLayout.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        shakeView(potIcon, false);//震动动画可执行
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        goldAnimation = rootView.findViewById(R.id.lottie_gold);
        goldAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // The gold animation only hides itself and refreshes the balance when it ends.
            @Override
            public void onAnimationEnd(Animator animation) {
                goldAnimation.setVisibility(View.GONE);
                refreshTitleView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        musicHeader = rootView.findViewById(R.id.music_header_view);
        answerHeadLayout = rootView.findViewById(R.id.layout_answer_head);
        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        contentLayout = rootView.findViewById(R.id.layout_content);
        endText = rootView.findViewById(R.id.tv_end_text);
        questionRecycler = rootView.findViewById(R.id.recycler_question);
        musicPlayer = AudioPlayer.getHandlerPlayer();
        cashText = rootView.findViewById(R.id.cash_tv);
        noGoldTitleLeft = rootView.findViewById(R.id.title_left_no_gold);
        titleView = rootView.findViewById(R.id.title_view);
        idiomList = rootView.findViewById(R.id.idiom_answer_list);
        answerList = new ArrayList<>();
        idiomAnswerList = new ArrayList<>();
        answerListAdapter = new AnswerListAdapterNew(getActivity(), answerList);
        // Answers are stacked in a single column; the idiom grid below uses eight cells per row
        // and the tab bar uses four.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        questionRecycler.setLayoutManager(layoutManager);
        questionRecycler.setAdapter(answerListAdapter);
        questionTitle = rootView.findViewById(R.id.tv_question_title);
        answerImage = rootView.findViewById(R.id.img_answer);
        idiomRecycler = rootView.findViewById(R.id.idiom_recycler);
        GridLayoutManager layoutManager2 = new GridLayoutManager(getActivity(), 8);
        idiomRecycler.setLayoutManager(layoutManager2);
        answerLayout = rootView.findViewById(R.id.lay_answer);
        idiomGroups = new ArrayList<>();
        rightAnswerIds = new ArrayList<>();
        tabList = new ArrayList<>();
        tabRecycler = rootView.findViewById(R.id.tab_recycler);
        answerMainLayout = rootView.findViewById(R.id.lay_answer_main);
        GridLayoutManager layoutManager3 = new GridLayoutManager(getContext(), 4);
        tabRecycler.setLayoutManager(layoutManager3);
        // Picking a tab sets selectNav to "1", which sends is_select_nav=1 and stops the tab
        // reload from replacing the chosen id with the server default; the question response sets
        // it back to "0".
        tabAdapter = new TabAdapter(getContext(), tabList, new TabAdapter.OnTabClickListener() {
            @Override
            public void onTabClick(View view, String tabId) {
                currentTabId = tabId;
                selectNav = "1";
                tabAdapter.setSelectedId(currentTabId);
                loadQuestion("", "");
            }
        });
        tabRecycler.setAdapter(tabAdapter);
        //爆炸弹幕
        boomAnimation = rootView.findViewById(R.id.img_boom);
        barrageLayout = rootView.findViewById(R.id.lay_barrage);
        barrageIcon = rootView.findViewById(R.id.img_icon);
        barrageText = rootView.findViewById(R.id.tv_info);
        hitButton = rootView.findViewById(R.id.img_hit);
        hitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (question == null) return;
                if (RateLimiter.shouldThrottle(v.getId())) return;
                // Cancelling the shake runs its end listener, which may post the next loop;
                // clearing animHandler afterwards drops that post, so this order keeps the pot
                // still.
                if (shakeAnimator != null) shakeAnimator.cancel();
                if (animHandler != null) animHandler.removeCallbacksAndMessages(null);
                HashMap<String, String> clickParams = new HashMap<>();
                clickParams.put("game_level", question.getGame_level() + "");
                clickParams.put("music_id", question.getMusic_id() + "");
                EventReporter.reportEvent("u_click_show_tips", clickParams);
                // The hint dialog opens only when the question carries a hint with a non-empty
                // title; the click is reported either way.
                if (question.getGame_data() != null
                        && question.getGame_data().getAnswer_hint() != null
                        && !TextUtils.isEmpty(question.getGame_data().getAnswer_hint().getTitle())) {
                    UpdateDialogs.showAnswerHintDialog(getContext(), question.getGame_data().getAnswer_hint());
                }
            }
        });
        timeActivityLayout = rootView.findViewById(R.id.lay_time_activity);
        activityTitle = rootView.findViewById(R.id.tv_activity_title);
        tipDesc = rootView.findViewById(R.id.tv_tip_desc);
        lotteryLayout = rootView.findViewById(R.id.lay_lottery2);
        lotteryText = rootView.findViewById(R.id.tv_lottery);
        lotteryAnimation = rootView.findViewById(R.id.img_lottery3);
        lotteryImage = rootView.findViewById(R.id.img_lottery4);
        guideItem = rootView.findViewById(R.id.img_guide_item);
        lotteryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RateLimiter.shouldThrottle(v.getId())) return;
                // Without a login only the login dialog is shown. Otherwise event code 3 is
                // posted, which this fragment also receives to hide the guide item, and then the
                // daily list is fetched.
                if (!UserInfo.getInstance().isLoggedIn()) {
                    UpdateDialogs.showWxLoginDialog(getContext());
                    return;
                }
                EventBus.getDefault().post(new AnswerRefreshMessageEvent(3));
                EventReporter.reportEvent("u_click_reward_icon", null);
                loadLuckyDayInfo();
            }
        });
        timerLayout = rootView.findViewById(R.id.lay_timer);
        timerText = rootView.findViewById(R.id.tv_timer);
        potLayout = rootView.findViewById(R.id.lay_pot);
        canGetIcon = rootView.findViewById(R.id.img_can_get);
        potCountText = rootView.findViewById(R.id.tv_pot_count);
        potCountLayout = rootView.findViewById(R.id.lay_pot_count);
        potIcon = rootView.findViewById(R.id.img_pot);
        //宝箱
        if (Objects.equals(AppConfig.ybFlag, "s3")) {
            potLayout.setVisibility(View.VISIBLE);
        } else {
            potLayout.setVisibility(View.GONE);
        }
        potLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RateLimiter.shouldThrottle(v.getId())) return;
                if (!UserInfo.getInstance().isLoggedIn()) {
                    UpdateDialogs.showWxLoginDialog(getContext());
                    return;
                }
                // The pot dialog needs both a loaded question and its box info.
                if (question == null || question.getYb_box_info() == null) return;
                EventReporter.reportEvent("u_click_pot_icon", null);
                UpdateDialogs.showPotDialog(getContext(), question.getYb_box_info());
            }
        });
        updateLayoutVisibility();
    }

    private boolean isShowingGuide = false;

    /**
     * 动画
     *
     * @param targetView
     */
    private void animateRecyclerView(RecyclerView targetView) {
        // A layout animation applies to the next layout of the children, so the data change is
        // posted first and scheduleLayoutAnimation then makes the rows slide in from the right.
        // The view must already have an adapter.
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(targetView.getContext(), R.anim.layout_animation_from_right);
        targetView.setLayoutAnimation(animationController);
        targetView.getAdapter().notifyDataSetChanged();
        targetView.scheduleLayoutAnimation();
    }

    /**
     * 答题页刷新事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AnswerRefreshMessageEvent event) {
        // Code 1 reloads a fresh question, code 2 swaps the looping daily icon for the static
        // image and hides its guide, and code 3 only hides the guide.
        if (event.code == 1) {
            refreshMode = 0;
            loadQuestion("0", "0");
        } else if (event.code == 2) {
            if (lotteryLayout != null && lotteryLayout.getVisibility() == View.VISIBLE) {
                //lottie动画暂停
                lotteryAnimation.setVisibility(View.INVISIBLE);
                lotteryImage.setVisibility(View.VISIBLE);
                //引导隐藏
                guideItem.setVisibility(View.GONE);
            }
        } else if (event.code == 3) {
            // 引导隐藏
            hideGuideItem();
        }
    }

    /**
     * 隐藏引导
     */
    public void hideGuideItem() {
        if (guideItem != null && guideItem.getVisibility() == View.VISIBLE) {
            guideItem.setVisibility(View.GONE);
        }
    }

    /**
     * lastPlayUrl is the URL most recently handed to the player; playUrl equals it unless a newer
     * load replaced it through the proxy.
     */
    private String playUrl, lastPlayUrl;

    /**
     * 弹幕
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BarrageMessageEvent event) {
        if (event.code == 1) {
            musicHeader.showBarrage(event);
        }
    }

    /**
     * Set to 0 by answer refresh event 1.
     */
    private int refreshMode = 1;//0->refresh_mode 1
    /**
     * Time the current question was parsed, passed to the result dialog.
     */
    private long questionLoadTime;
    private boolean isTimerCancelled = false;

    /**
     * 获取问题
     *
     * @param isReborn    是否复活，0-否，1-广告复活
     * @param question_id 复活问题id
     */
    private void loadQuestion(final String isReborn, final String question_id) {
        Logger.debug("setUserVisibleHint", ">>loadData " + currentTabId);
        // Cleared before the network check, so even an offline attempt re-enables timeout
        // submission.
        submitted = false;
        // Offline, the empty view is shown and the method returns without stopping the current
        // audio.
        if (!NetworkUtils2.isConnected(getActivity())) {
            showNetEmpty(true);
            return;
        }
        pauseAudio();
        // Navigation tabs are fetched in parallel with the question unless navFlag is "d".
        if (!Objects.equals(AppConfig.navFlag, "d")) {
            loadNavigationTabs();
        }
        PostRequest request = RetrofitHttpManager.post("http://quiz-api.example/game/get_question")
                .params("is_relive", isReborn)
                .params("question_id", question_id).params("navigation", currentTabId + "").params("is_select_nav", selectNav);
        request.execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {
                Logger.error(e);
                Logger.debug("AnswerFragment", "onError question=e " + e);
                showNetEmpty(true);
                // An error also drops a pending tab choice, so the next tab reload uses the server
                // default again.
                selectNav = "0";
            }

            @Override
            public void onSuccess(Object t) {
                parseQuestion((String) t);
            }

            // Code 1 renders the question and code -404 hides the header and fetches the behavior
            // config. Any other code shows the server message, or "请重试" when the message is empty.
            // JSON or parse failures show the empty view.
            public void parseQuestion(String data) {
                Logger.debug("AnswerFragment", "question=" + data);
                selectNav = "0";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        showNetEmpty(false);
                        question = GsonUtils.getGson().fromJson(jsonObject.optString("data"), QuestionEntity.class);
                        HashMap<String, String> maps = new HashMap<>();
                        maps.put("musicId", question.getMusic_id());
                        EventReporter.reportEvent("b_answer_show", maps);
                        ActivateHelper.reportProgress(question.getTotal_game_count(), question.getQuestion_id(), question.getMusic_id());
                        questionLoadTime = System.currentTimeMillis();
                        musicHeader.setVisibility(View.VISIBLE);
                        musicHeader.bindData(getActivity(), question);
                        if (question.getEvaluation_rule() == 1) {//评心得弹窗
                            // The evaluation dialog appears only the first time a question sets
                            // evaluation_rule to 1; the flag is cleared before it is shown.
                            if (PrefsHelper.getBoolean("file_user_data", "evaluation_guide_first", true)) {
                                PrefsHelper.putBoolean("file_user_data", "evaluation_guide_first", false);
                                UpdateDialogs.showEvaluationDialog(getContext());
                            }
                        }
                        if (!AudioPlayer.getEffectPlayer().secondaryPlayer.isPlaying()) {
                            getUserVisibleHint();
                        }
                        // playUrl changes only when the new question has a URL; otherwise it keeps
                        // the previous value.
                        if (!TextUtils.isEmpty(question.getGame_data().getPlay_url())) {
                            playUrl = BaseApplication.getProxy().a(question.getGame_data().getPlay_url());
                        }
                        if (question.getDay_icon() != null) {
                            showRewardIcon(question.getDay_icon().getBottom_desc(), question.getDay_icon().getIcon_status());
                        }
                        if (question.getShow_interaction() == 1) {
                            AdManager.getInstance().showInteractionAdNow("answer");
                        }
                        if (question.isShow_ks_coin()) {
                            Toast.makeText(getContext(), "快币已到账，继续赚钱吧", Toast.LENGTH_LONG).show();
                        }
                        // Rendering comes before the novice guide and the layout check, which both
                        // depend on the new question.
                        renderQuestion();
                        showNoviceGuide();
                        updateLayoutVisibility();
                    } else if (jsonObject.optInt("code") == -404) {//行为数据
                        musicHeader.setVisibility(View.GONE);
                        loadBehaviorConfig();
                    } else {
                        ToastUtils2.showToast(BaseApplication.getContext(), TextUtils.isEmpty(jsonObject.optString("message")) ? "请重试" : jsonObject.optString("message"), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    Logger.error("AnswerFragment", e);
                    showNetEmpty(true);
                }
            }
        });
    }

    /**
     * 每日奖励
     *
     * @param desc
     * @param iconStatus
     */
    public void showRewardIcon(String desc, int iconStatus) {
        lotteryText.setText(desc);
        // Status 0 shows the static icon and stops the Lottie loop. Any other status loops the
        // reward animation, and on the first such call the guide item pulses from 1 to 1.15 and
        // back every 500 ms without end. The preference is cleared right away, so it pulses only
        // once.
        if (iconStatus == 0) {
            lotteryAnimation.setVisibility(View.INVISIBLE);
            lotteryAnimation.cancelAnimation();
            lotteryImage.setVisibility(View.VISIBLE);
        } else {
            boolean isFirstClick = PrefsHelper.getBoolean("file_answer_data", "key_show_lottie_guide", true);
            if (isFirstClick) {
                guideItem.setVisibility(View.VISIBLE);
                AnimatorSet animSet = new AnimatorSet();
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(guideItem, "scaleX", 1f, 1.15f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(guideItem, "scaleY", 1f, 1.15f, 1f);
                scaleX.setRepeatCount(ObjectAnimator.INFINITE);
                scaleY.setRepeatCount(ObjectAnimator.INFINITE);
                animSet.setDuration(500);
                animSet.setInterpolator(new DecelerateInterpolator());
                animSet.play(scaleX).with(scaleY);
                animSet.start();
                PrefsHelper.putBoolean("file_answer_data", "key_show_lottie_guide", false);
            }
            lotteryAnimation.setVisibility(View.VISIBLE);
            lotteryImage.setVisibility(View.GONE);
            lotteryAnimation.setImageAssetsFolder("images_day_reward");
            lotteryAnimation.setAnimation("data_day_reward.json");
            lotteryAnimation.setRepeatCount(LottieDrawable.INFINITE);
            lotteryAnimation.playAnimation();
        }
    }

    /**
     * 获取导航栏
     */
    private void loadNavigationTabs() {
        RetrofitHttpManager.post("http://quiz-api.example/game/game_navigation").execute(new TongdunInfoCallBack() {
            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            @Override
            public void onSuccess(Object t) {
                parseTabs((String) t);
            }

            public void parseTabs(String data) {
                super.onSuccess(data);
                try {
                    // A non-1 code, null data or any parse exception leaves the current tabs
                    // unchanged.
                    TabEntry entry = new Gson().fromJson(data, TabEntry.class);
                    if (entry == null || entry.getCode() != 1) return;
                    if (entry.getData() == null) return;
                    // Only when no tab was just picked does the server's default id become the
                    // current tab.
                    if (Objects.equals(selectNav, "0")) {
                        currentTabId = entry.getData().getId();
                    }
                    tabAdapter.setSelectedId(currentTabId);
                    // The old list is emptied before the field points at the server's list, which
                    // is then handed to the adapter.
                    tabList.clear();
                    tabList = entry.getData().getTabListBean();
                    Logger.debug("GET_TAB_DATA", tabList.size() + " ");
                    tabAdapter.setTabs(tabList);
                    tabAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Logger.debug("AnswerFragment", e.getMessage());
                }
            }
        });
    }

    /**
     * 显示成语游戏
     */
    private void showIdiomGame() {
        // buildIdiomData also moves currentPosition to the first blank of the new grid.
        solvedIdiomCount = 0;
        buildIdiomData();
        if (idiomEntries == null) return;
        answerLayout.setVisibility(View.GONE);
        idiomRecycler.setVisibility(View.VISIBLE);
        if (idiomAdapter == null) {
            idiomAdapter = new IdiomAdapter(getActivity(), idiomEntries);
        } else {
            idiomAdapter.setData(idiomEntries);
        }
        // Selecting another cell first returns a wrongly placed option of the previous blank to
        // the option row, when that blank still has isRight 0, isAllRight 0 and isAnswerPosition
        // 1. The listener then moves the selection. If the new cell already holds a submit_id,
        // that option is shown again and the adapter highlight follows.
        idiomAdapter.setOnIdiomClickListener(new IdiomAdapter.OnIdiomClickListener() {
            @Override
            public void onIdiomClick(int position, QuestionEntity.IdiomDataEntry entry) {
                // 成语控件选择由 submit_id 决定显示/隐藏
                // 选中新成语时，如果旧成语已填空但未完成，恢复旧成语的选项
                if (idiomEntries.get(currentPosition) != null && !TextUtils.isEmpty(idiomEntries.get(currentPosition).getSubmit_id())) {
                    QuestionEntity.IdiomDataEntry oldEntry = idiomEntries.get(currentPosition);
                    if (oldEntry.getIsRight() == 0 && oldEntry.getIsAllRight() == 0 && oldEntry.getIsAnswerPosition() == 1) {
                        // 旧成语已填空但未完成，恢复其选项
                        for (int i = 0; i < idiomList.getChildCount(); i++) {
                            View answerItem = idiomList.getChildAt(i);
                            if (Objects.equals(answerItem.getTag(), idiomEntries.get(currentPosition).getSubmit_id())) {
                                answerItem.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                currentPosition = position;
                if (!TextUtils.isEmpty(entry.getSubmit_id())) {
                    // 显示新成语已填空的选项
                    for (int i = 0; i < idiomList.getChildCount(); i++) {
                        View answerItem = idiomList.getChildAt(i);
                        if (Objects.equals(answerItem.getTag(), entry.getSubmit_id())) {
                            answerItem.setVisibility(View.VISIBLE);
                        }
                    }
                    idiomAdapter.setSelectedPosition(currentPosition);
                }
            }
        });
        idiomRecycler.setAdapter(idiomAdapter);
        idiomAdapter.setSelectedPosition(currentPosition);
    }

    /**
     * 生成成语数据
     */
    private void buildIdiomData() {
        // Entries are keyed by their position. The first entry still marked as an answer position
        // becomes the current blank. When right_answer is "1", the ids of all answer positions are
        // collected in list order for the hint arrow. If either server list is null, the method
        // returns with an empty map.
        idiomEntries = new SparseArray<>();
        List<QuestionEntity.IdiomDataEntry> idiomList = question.getGame_data().getPosition_list();
        ArrayList<ArrayList<Integer>> idiomListGroups = question.getGame_data().getIdiom_list();
        idiomEntries.clear();
        rightAnswerIds.clear();
        if (idiomList == null || idiomListGroups == null) return;
        boolean oneSelected = false;
        for (QuestionEntity.IdiomDataEntry entry : idiomList) {
            if (!oneSelected && entry.getIsAnswerPosition() == 1) {
                oneSelected = true;
                currentPosition = entry.getPosition();
            }
            if (Objects.equals(question.getRight_answer(), "1")) {
                if (entry.getIsAnswerPosition() == 1) {
                    rightAnswerIds.add(entry.getId());
                }
            }
            idiomEntries.put(entry.getPosition(), entry);
        }
        idiomGroups.clear();
        idiomGroups.addAll(idiomListGroups);
    }

    /**
     * 每个成语都有分组，检测各自成语是否填完
     *
     * @param currentPosition
     */
    private void checkIdiomCompletion(int currentPosition) {
        // The parameter shadows the field, but callers pass the field, so both hold the same value
        // here.
        boolean isComplete = true;
        for (int i = 0; i < idiomGroups.size(); i++) {
            // A group is complete when every position in it has an entry and none is still a blank
            // (isAnswerPosition 1). A position shared by two groups can complete both at once and
            // add 2 to the count. For example, with groups [0,1,2,3] and [3,11,19,27] and only
            // position 3 left blank, filling 3 completes both.
            if (idiomGroups.get(i) != null && idiomGroups.get(i).contains(currentPosition)) {
                ArrayList<Integer> group = idiomGroups.get(i);
                isComplete = true;
                if (group == null) continue;
                for (Integer index : group) {
                    if (idiomEntries.get(index) == null || idiomEntries.get(index).getIsAnswerPosition() == 1) {
                        isComplete = false;
                        break;
                    }
                }
                if (isComplete) {
                    solvedIdiomCount++;
                    for (Integer index : group) {
                        QuestionEntity.IdiomDataEntry entry = idiomEntries.get(index);
                        if (entry == null) continue;
                        entry.setIsAllRight(1);
                        idiomAdapter.notifyItemChanged(index);
                    }
                }
            } else {
                isComplete = false;
            }
        }
        // isComplete ends up holding the result for the last group in the list, so the current
        // cell is redrawn unless that last group was just completed and already redrawn.
        if (!isComplete) {
            idiomAdapter.notifyItemChanged(this.currentPosition);
        }
        //分组全部完成，即全部完成
        if (idiomGroups.size() == solvedIdiomCount) {
            submitAnswer(-1);
        }
    }

    /**
     * 刷新引导提示
     *
     * @param isNext
     */
    private void refreshGuideHints(boolean isNext) {
        // Hints run only in right_answer "1" mode. isNext drops the id just answered. Each
        // option's arrow is stopped and hidden, and the one whose tag matches the new head is
        // shown and pulsed. Answered options carry an empty tag, so they never match. With ids
        // [a,b,c], a correct fill of a leaves [b,c] and option b pulses.
        if (!Objects.equals(question.getRight_answer(), "1")) return;
        if (rightAnswerIds == null || rightAnswerIds.size() <= 0) return;
        if (isNext) {
            rightAnswerIds.remove(0);
            if (rightAnswerIds.size() == 0) return;
        }
        for (int i = 0; i < idiomList.getChildCount(); i++) {
            View answerItem = idiomList.getChildAt(i);
            ImageView imageView = answerItem.findViewById(R.id.img_guide_item);
            hideView(imageView);
            imageView.setVisibility(View.GONE);
            if (Objects.equals(answerItem.getTag(), rightAnswerIds.get(0))) {
                imageView.setVisibility(View.VISIBLE);
                pulseView(imageView);
            }
        }
    }

    /**
     * 缩放动画
     *
     * @param view
     */
    private void pulseView(ImageView view) {
        AnimatorSet animSet = new AnimatorSet();
        // Scales from 1 to 1.15 and back every 500 ms with no end; bringToFront keeps the arrow
        // above its siblings.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.15f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.15f, 1f);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        animSet.setDuration(500);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.play(scaleX).with(scaleY);
        view.bringToFront();
        animSet.start();
    }

    /**
     * 隐藏引导
     *
     * @param imageView
     */
    private void hideView(ImageView imageView) {
        // Only a visible arrow is touched; it becomes INVISIBLE, so it still keeps its space in
        // the layout.
        if (imageView.getVisibility() == View.VISIBLE) {
            imageView.clearAnimation();
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * "0" means the server's default tab wins on the next tab load; "1" means the user just picked
     * one. Any question response resets it to "0".
     */
    private String selectNav = "0";

    /**
     * 获取行为数据
     */
    private void loadBehaviorConfig() {
        // Fetched after the question request returns -404. Request errors are ignored. On code 1
        // the end text is stored globally and renderQuestion shows it in place of a question; a
        // null data object throws and is swallowed.
        RetrofitHttpManager.post("http://quiz-api.example/behaviors/config").execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(Object t) {
                parseConfig((String) t);
            }

            public void parseConfig(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");
                    JSONObject data = object.optJSONObject("data");
                    if (code == 1) {
                        AppConfig.endText = data.optString("end_text");
                        renderQuestion();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * 新手引导
     */
    private void showNoviceGuide() {
        // The withdraw guide appears only when the page is visible and the question asks for it.
        if (!getUserVisibleHint()) return;
        if (question == null) return;
        if (question.getShow_novice_extract() == 1) {
            UpdateDialogs.showWithdrawGuideDialog(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Audio is paused rather than stopped here, so onResume can continue the same track.
        stopAudio();
        if (musicHeader != null) {
            musicHeader.pauseBarrage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("AnswerFragment", "onDestroy ");
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BoxGuideMessage event) {
        // Code 1 reloads at once; code 2 defers the reload to the next onResume through
        // pendingReload.
        switch (event.code) {
            case 1:
                loadQuestion("", "");
                break;
            case 2:
                pendingReload = true;
                break;
        }
    }

    private boolean pendingReload;
    /**
     * The dialogs get this weak-reference wrapper, so a dialog that outlives the page does not
     * keep the fragment alive.
     */
    private AdRewardCallback rewardCallback = new AdRewardCallback(this);

    /**
     * 暂停音乐播放
     */
    private void pauseAudio() {
        // Despite the name, this calls stop on the handler player; loadQuestion uses it so the
        // previous track does not keep playing while the next question loads.
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    /**
     * 停止音频播放
     */
    private void stopAudio() {
        // Pauses the handler player's primary track and the effect player's secondary one, which
        // playAudio can later resume.
        if (musicPlayer != null) {
            musicPlayer.pausePrimary();
        }
        AudioPlayer.getEffectPlayer().pauseSecondary();
    }

    /**
     * 音频播放
     */
    private void playAudio() {
        // Resumes both players, and only while the page is visible.
        if (!getUserVisibleHint()) return;
        if (musicPlayer != null) {
            musicPlayer.play();
        }
        AudioPlayer.getEffectPlayer().play();
    }

    /**
     * 渲染问题
     */
    private void renderQuestion() {
        // A non-empty end text replaces the whole question area and returns before the question is
        // checked, so it also works when no question loaded.
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            endText.setVisibility(View.VISIBLE);
            endText.setText(Html.fromHtml(AppConfig.endText));
            questionRecycler.setVisibility(View.GONE);
            musicHeader.hideLuckViews();
            questionTitle.setVisibility(View.GONE);
            musicHeader.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            return;
        }
        if (question == null || question.getGame_data() == null) return;
        questionRecycler.setVisibility(View.VISIBLE);
        // The list is cleared for every subject type, so an idiom question leaves the answer list
        // empty.
        answerList.clear();
        // "question" and "mp3" show a text title, "game" shows the idiom grid, and every other
        // type shows the picture with its answers.
        if (Objects.equals(question.getSubject_type(), "question") || Objects.equals(question.getSubject_type(), "mp3")) {
            if (getUserVisibleHint()) {
                musicHeader.resumeBarrage();
                musicHeader.reopenBarrage();
            }
            answerLayout.setVisibility(View.VISIBLE);
            idiomRecycler.setVisibility(View.GONE);
            questionTitle.setVisibility(View.VISIBLE);
            idiomList.setVisibility(View.GONE);
            answerImage.setVisibility(View.GONE);
            // Titles over 30 characters use the smaller size: a 31-character title gets 20, a
            // 30-character one gets 24.
            if (question.getGame_data().getSubject_name().length() > 30) {
                questionTitle.setTextSize(20);
            } else {
                questionTitle.setTextSize(24);
            }
            questionTitle.setText(question.getGame_data().getSubject_name());
            answerList.addAll(question.getGame_data().getAnswer_list());
        } else if (Objects.equals(question.getSubject_type(), "game")) {
            musicHeader.pauseBarrage();
            musicHeader.closeBarrage();
            idiomList.setVisibility(View.VISIBLE);
            showIdiomGame();
            populateIdiomOptions();
        } else {
            if (getUserVisibleHint()) {
                musicHeader.resumeBarrage();
                musicHeader.reopenBarrage();
            }
            idiomList.setVisibility(View.GONE);
            answerLayout.setVisibility(View.VISIBLE);
            idiomRecycler.setVisibility(View.GONE);
            answerImage.setVisibility(View.VISIBLE);
            questionTitle.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(question.getGame_data().getPic_url())) {
                ImageLoader.load(answerImage, question.getGame_data().getPic_url());
            }
            answerList.addAll(question.getGame_data().getAnswer_list());
        }
        if (question.getShow_market_guide() == 1) {
            UpdateDialogs.showEvaluationDialog(getActivity());
        }
        animateRecyclerView(questionRecycler);
        updateAnswerAdapter();
        // Answer clicks need a login and pass the row index, which submitAnswer uses to index
        // answer_list.
        answerListAdapter.setListener(new AnswerListAdapterNew.OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int index) {
                if (!UserInfo.getInstance().isLoggedIn()) {
                    UpdateDialogs.showWxLoginDialog(getActivity());
                    return;
                }
                submitAnswer(index);
            }
        });
        //布局样式
        answerListAdapter.setLayoutStyle(question.getH_type());
        answerHeadLayout.setVisibility(View.VISIBLE);
        // The music starts 500 ms later through the view's own queue, so the handler cleanup below
        // does not cancel it.
        answerHeadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                playCurrentUrl();//开始播放音乐
            }
        }, 500);
        // Clearing old shake loops and countdown ticks means a new question runs with exactly one
        // timer.
        if (animHandler != null) animHandler.removeCallbacksAndMessages(null);
        if (timerHandler != null) timerHandler.removeCallbacksAndMessages(null);
        // Reset even for untimed questions, so the countdown <= 0 checks cannot fire for them.
        countdown = 10;
        if (question.getTimer() == 1) {
            timerLayout.setVisibility(View.VISIBLE);
            timerText.setText("10s");
            timerHandler.postDelayed(countdownRunnable, 1000);
        } else {
            timerLayout.setVisibility(View.GONE);
        }
        // Cleared before the pot check, so a claimable pot can start its looping shake.
        ybWaiting = false;
        //宝箱
        if (question.getYb_box_info() != null) {
            potLayout.setVisibility(View.VISIBLE);
            // Status 1 means the box can be claimed, so the shake loops and the badge shows; any
            // other status hides the badge.
            if (question.getYb_box_info().getYb_status() == 1) {
                //可领取，开启动画，显示icon
                shakeView(potIcon, true);
                canGetIcon.setVisibility(View.VISIBLE);
            } else {
                canGetIcon.setVisibility(View.GONE);
            }
        } else {
            potLayout.setVisibility(View.GONE);
        }
        //爆炸弹幕
        if (question.getForce_scroll() != null && !TextUtils.isEmpty(question.getForce_scroll().getMsg())) {
            ImageLoader.load(barrageIcon, question.getForce_scroll().getHead());
            barrageText.setText(Html.fromHtml(question.getForce_scroll().getMsg()));
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                boomAnimation.setVisibility(View.VISIBLE);
                boomAnimation.setAnimation("boom.json");
                boomAnimation.setImageAssetsFolder("images_boom/");
                boomAnimation.playAnimation();
            }
            barrageLayout.setVisibility(View.VISIBLE);
            boomHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boomAnimation.setVisibility(View.GONE);
                    barrageLayout.setVisibility(View.GONE);
                    boomAnimation.cancelAnimation();
                }
            }, 2300);
            barrageLayout.setVisibility(View.VISIBLE);
            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);
            barrageLayout.setAnimation(scaleAnimation);
            scaleAnimation.start();
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    boomHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ScaleAnimation scaleAnimation2 = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation2.setDuration(500);
                            barrageLayout.setAnimation(scaleAnimation2);
                            scaleAnimation2.start();
                            scaleAnimation2.setFillAfter(true);
                        }
                    }, 1300);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The burst sound plays once whether or not the Lottie part ran.
            AudioPlayer.getEffectPlayer().playRawOnce(getActivity(), R.raw.boom_bg);
        }
    }

    /**
     * 抖动
     *
     * @param view
     */
    private void shakeView(View view, boolean loop) {
        // A running shake is left alone, so a second call cannot stack animators.
        if (shakeAnimator != null && shakeAnimator.isRunning()) return;//有动画执行中
        // Moves the view 10 pixels down and up twice within 500 ms, ending at its start.
        shakeAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, 10, 0, -10, 0, 10, 0, -10, 0);
        shakeAnimator.setDuration(500); // 动画时长
        shakeAnimator.setRepeatCount(0);
        shakeAnimator.start();
        shakeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Any finished or cancelled pass clears the pending reward; a looping shake posts
                // the next pass after 500 ms, one cycle per second, until ybWaiting is set.
                pendingRewardCoins = 0;
                if (loop && !ybWaiting) {
                    animHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shakeView(view, loop);
                        }
                    }, 500);//递归，循环执行动画
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 成语游戏
     */
    private void populateIdiomOptions() {
        // Each option becomes a tile tagged with its id; those tags are matched against submit_id
        // and the hint ids.
        idiomAnswerList.clear();
        if (question.getGame_data().getIdiom_answer_list() == null) return;
        idiomAnswerList.addAll(question.getGame_data().getIdiom_answer_list());
        idiomList.removeAllViews();
        for (QuestionEntity.AnswerListBean option : idiomAnswerList) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.answer_item_img_layout, containerLayout, false);
            view.setTag(option.getId());
            TextView answerTextView = view.findViewById(R.id.tv_desc);
            answerTextView.setText(option.getDesc());
            idiomList.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click fills the current blank. A wrong option placed there earlier comes
                    // back first, and the clicked tile is hidden.
                    QuestionEntity.IdiomDataEntry entry = idiomEntries.get(currentPosition);
                    if (entry == null) return;
                    // 恢复当前成语之前填入的选项
                    if (!TextUtils.isEmpty(entry.getSubmit_id())) {
                        for (int i = 0; i < idiomList.getChildCount(); i++) {
                            View answerItem = idiomList.getChildAt(i);
                            if (Objects.equals(answerItem.getTag(), entry.getSubmit_id())) {
                                answerItem.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // 隐藏当前点击的选项
                    view.setVisibility(View.INVISIBLE);
                    // A correct pick marks the entry solved (isAnswerPosition -1), checks the
                    // group, advances the hint and clears the tile's tag. The selection then moves
                    // to the lowest remaining blank, since SparseArray keeps keys in ascending
                    // order.
                    if (Objects.equals(entry.getId(), option.getId())) {
                        entry.setIsSelect(0);
                        entry.setIsAnswerPosition(-1);
                        entry.setIsSubmit(1);
                        entry.setIsRight(1);
                        entry.setDesc(option.getDesc());
                        checkIdiomCompletion(currentPosition); // 检测全部完成
                        refreshGuideHints(true); // 刷新提示
                        view.setTag(""); // 清除答案ID
                        ImageView imageView = view.findViewById(R.id.img_guide_item);
                        hideView(imageView);
                        // 定位到下一个未完成成语
                        for (int i = 0; i < idiomEntries.size(); i++) {
                            QuestionEntity.IdiomDataEntry e = idiomEntries.valueAt(i);
                            if (e.getIsAnswerPosition() == 1) {
                                currentPosition = e.getPosition();
                                idiomAdapter.setSelectedPosition(currentPosition);
                                break;
                            }
                        }
                    } else {
                        // A wrong pick stays on the cell and its id is kept in submit_id, so it
                        // can be returned to the row later; the cell stays a blank.
                        entry.setIsSelect(1);
                        entry.setIsSubmit(1);
                        entry.setIsRight(0);
                        entry.setDesc(option.getDesc());
                        entry.setSubmit_id(option.getId());
                        idiomAdapter.notifyItemChanged(currentPosition);
                        refreshGuideHints(false); // 刷新提示
                    }
                }
            });
        }
        // Shows the first hint without consuming it.
        refreshGuideHints(false); // 刷新提示
    }

    /**
     * All three run on the main thread and are cleared in onDestroyView: boomHandler for the burst
     * banner, animHandler for the pot shake loop and timerHandler for the countdown ticks.
     */
    private Handler boomHandler = new Handler(Looper.getMainLooper());//爆炸弹幕
    private Handler animHandler = new Handler(Looper.getMainLooper());//动画播放
    private Handler timerHandler = new Handler(Looper.getMainLooper());//答题倒计时
    private int countdown = 10;//答题倒计时

    /**
     * 更新答案
     */
    private void updateAnswerAdapter() {
        if (answerListAdapter != null && question != null) {
            // Hands the question's right_answer value to the adapter's animation flag.
            answerListAdapter.setAnimationFlag(question.getRight_answer());
        }
    }

    private boolean isUpdateShareData = false;

    @Override
    public void accountStateChange() {
        Logger.debug("AnswerFragment", "accountStateChange");
        // A login or account change loads a fresh, non-relive question.
        loadQuestion("0", "0");
    }

    @Override
    public void updateAccountInfo() {
        Logger.debug("AnswerFragment", "updateAccountInfo");
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 提交答案
     *
     * @param index 选择答案的 index
     */
    private void submitAnswer(int index) {
        // index is a row of answer_list when 0 or more, -1 for a finished idiom grid (sends
        // is_right=1) and -2 for a timeout (sends neither field). The call is dropped for a null
        // question, a throttled call or a request already in flight.
        if (question == null || RateLimiter.shouldThrottle() || submitting.get()) {
            return;
        }
        long local_used_time = 0;
        long agreement_time = 0;
        // Both times are measured from the stored local_used_time start and are 0 when none is
        // stored. With start 1,000,000 ms, agreement 1,030,000 ms and now 1,600,000 ms, the
        // integer division gives local_used_time 600 s and agreement_time 30 s.
        long local_used_time_long = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getLong("local_used_time", 0);
        if (local_used_time_long > 0) {
            long agreement_time_long = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getLong("agreement_time", 0);
            local_used_time = System.currentTimeMillis() - local_used_time_long;
            if (agreement_time_long > 0) {
                agreement_time = agreement_time_long - local_used_time_long;
            }
        }
        local_used_time = local_used_time / 1000;
        Logger.debug("AnswerFragment", "loadData  local_used_time>>" + local_used_time);
        agreement_time = agreement_time / 1000;
        Logger.debug("AnswerFragment", "loadData  agreement_time>>" + agreement_time);
        HashMap<String, String> submitParams = new HashMap<>();
        submitParams.put("question_id", question.getQuestion_id());
        if (index != -1 && index != -2 && question.getGame_data().getAnswer_list() != null) {
            submitParams.put("user_answer", question.getGame_data().getAnswer_list().get(index).getAnswer_name() + "");
            Logger.debug("AnswerFragment", "question_id=" + question.getQuestion_id() + "answer=" + index);
        } else {
            if (index == -1) {//成语
                submitParams.put("is_right", "1");
            }
        }
        submitParams.put("local_used_time", local_used_time + "");
        submitParams.put("agreement_time", agreement_time + "");
        //停止计时器
        if (timerHandler != null) timerHandler.removeCallbacksAndMessages(null);
        submitted = true;//防止重复提交答案
        submitting.set(true);
        // Coin updates in the title stay off until one of the dialog callbacks turns them back on.
        titleView.setCanUpdateCoin(false);
        PostRequest request = RetrofitHttpManager.post("http://quiz-api.example/game/submit_answer").params(submitParams);
        request.execute(new SimpleCallBack() {
            @Override
            public void onError(ApiException e) {
                // submitting is cleared on every response, while submitted stays true until the
                // next load.
                submitting.set(false);
                pauseAudio();
                UpdateDialogs.showExceptionDialog(getActivity(), "网络异常", rewardCallback);
            }

            @Override
            public void onSuccess(Object t) {
                parseSubmitResult((String) t);
            }

            public void parseSubmitResult(String data) {
                Logger.debug("AnswerFragment", "submitAnswer=" + data);
                submitting.set(false);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        jsonObject = jsonObject.optJSONObject("data");
                        String resultJson = jsonObject.toString();
                        Gson gson = new Gson();
                        AnswerEntity entity = gson.fromJson(resultJson, AnswerEntity.class);
                        // The music stops before the dialog only when uiWindowFlag2 is 0 and
                        // uiWindowFlag is 0 or 1; the same rule holds for the error paths.
                        if (AppConfig.uiWindowFlag2 == 0) {
                            if (AppConfig.uiWindowFlag == 0 || AppConfig.uiWindowFlag == 1) {
                                pauseAudio();
                            }
                        }
                        UpdateDialogs.showAnswerResultDialog(getActivity(), question, entity, questionLoadTime, rewardCallback);
                    } else {
                        if (AppConfig.uiWindowFlag2 == 0) {
                            if (AppConfig.uiWindowFlag == 0 || AppConfig.uiWindowFlag == 1) {
                                pauseAudio();
                            }
                        }
                        String message = jsonObject.optString("message");
                        UpdateDialogs.showExceptionDialog(getActivity(), message, rewardCallback);
                    }
                } catch (Exception e) {
                    Logger.debug("AnswerFragment", "submitAnswer error:" + e.getMessage());
                    if (AppConfig.uiWindowFlag2 == 0) {
                        if (AppConfig.uiWindowFlag == 0 || AppConfig.uiWindowFlag == 1) {
                            pauseAudio();
                        }
                    }
                    HashMap<String, String> errorParams = new HashMap<>();
                    errorParams.put("error", e.getMessage());
                    EventReporter.reportEvent("submit_error", errorParams);
                    UpdateDialogs.showExceptionDialog(getActivity(), "数据异常", rewardCallback);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("setUserVisibleHint", "onResume updateShareData>>isUpdateShareData " + isUpdateShareData);
        applyStatusBar();
        refreshTitleView();
        // Resumes the same track, or restarts when the URL changed or none was recorded.
        if (!TextUtils.isEmpty(playUrl) && playUrl.equals(lastPlayUrl)) {
            playAudio();
        } else {
            playCurrentUrl();
        }
        if (countdown <= 0 && getUserVisibleHint() & !submitted) {
            submitAnswer(-2);
        }
        // Runs the reload that box guide event 2 deferred.
        if (pendingReload) {
            pendingReload = false;
            loadQuestion("", "");
        }
        // The barrage resumes only if the preference allows it, which defaults to true.
        boolean isOpenBarrage = PrefsHelper.getBoolean("file_user_data", "key_barrage_status", true);
        if (musicHeader != null && question != null && isOpenBarrage) {
            musicHeader.resumeBarrage();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending handler posts are dropped so no delayed runnable touches the released view or
        // player.
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        if (boomHandler != null) boomHandler.removeCallbacksAndMessages(null);
        if (animHandler != null) animHandler.removeCallbacksAndMessages(null);
        if (timerHandler != null) timerHandler.removeCallbacksAndMessages(null);
        AudioPlayer.getEffectPlayer().release();
        rewardCallback = null;
        UserInfo.getInstance().removeAccountListener(this);
    }

    /**
     * Each callback returns if the fragment has been collected. onRewardGranted reloads the same
     * question as a relive, or a fresh one if none is loaded. onSkip and onVideoDone load the next
     * question and play the coin sound and animation. onContinue loads the next question. All of
     * them re-enable coin updates in the title.
     */
    static class AdRewardCallback implements UpdateDialogs.AnswerCallback {
        WeakReference<HomeAnswerFragment> fragmentRef;

        public AdRewardCallback(HomeAnswerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRewardGranted() {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            Logger.debug("AnswerFragment", "onWatchAd");
            if (fragmentRef.get().question == null) {
                fragmentRef.get().loadQuestion("0", "0");
            } else {
                fragmentRef.get().loadQuestion("1", fragmentRef.get().question.getQuestion_id());
            }
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            fragmentRef.get().refreshTitleView();
        }

        @Override
        public void onSkip() {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            Logger.debug("AnswerFragment", "onReward");
            fragmentRef.get().loadQuestion("0", "0");
            AudioPlayer.getMusicPlayer().playRawOnce(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            fragmentRef.get().coinAnimation.setVisibility(View.VISIBLE);
            fragmentRef.get().coinAnimation.playAnimation();
        }

        @Override
        public void onVideoDone() {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            Logger.debug("AnswerFragment", "onRewardDouble");
            fragmentRef.get().loadQuestion("0", "0");
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            AudioPlayer.getMusicPlayer().playRawOnce(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
            fragmentRef.get().coinAnimation.setVisibility(View.VISIBLE);
            fragmentRef.get().coinAnimation.playAnimation();
        }

        @Override
        public void onContinue() {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            Logger.debug("AnswerFragment", "onJump");
            fragmentRef.get().loadQuestion("0", "0");
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            fragmentRef.get().refreshTitleView();
        }
    }

    /**
     * True from the moment a submit request is sent until its response or error arrives.
     */
    protected AtomicBoolean submitting = new AtomicBoolean(false);

    /**
     * 页面埋点
     *
     * @return
     */
    @Override
    public String getPageName() {
        return "p_answer";
    }

    private void updateLayoutVisibility() {
        // Status 1 hides the header extras, the progress bar and the daily reward icon; any other
        // status shows the icon. This runs after initViews and after each successful load.
        if (AppConfig.status == 1) {
            musicHeader.hideAll();
            rootView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            lotteryLayout.setVisibility(View.GONE);
        } else {
            if (lotteryLayout != null) {
                lotteryLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 刷新UI
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        switch (event.code) {
            case 7:
                // Reloads the current question id without the relive flag, or "0" when no question
                // is loaded.
                loadQuestion("0", question == null ? "0" : question.getQuestion_id());
                break;
            case 8:
                // Code 8 refreshes the daily list only if its dialog is already open; code 9
                // always fetches and shows it.
                if (!UpdateDialogs.luckListDialog.isShowing()) return;
                loadLuckyDayInfo();
                break;
            case 9:
                loadLuckyDayInfo();
                break;
            case 11:
                // The gold animation is added only when vaule is 1. The coin amount is stored for
                // the coin animation's end handler, which runs later on the main thread.
                if (event.vaule == 1) {
                    goldAnimation.setVisibility(View.VISIBLE);
                    goldAnimation.playAnimation();
                }
                coinAnimation.setVisibility(View.VISIBLE);
                coinAnimation.playAnimation();
                AudioPlayer.getMusicPlayer().playRawOnce(getContext(), R.raw.reward);
                pendingRewardCoins = event.count;
                break;
            case 12:
                //等待领取，关闭动画，关闭icon
                if (shakeAnimator != null) {
                    // Code 12 stops the pot loop, marks the box as waiting (status 0), hides the
                    // badge and shows the wait time.
                    shakeAnimator.cancel();
                    ybWaiting = true;
                }
                goldAnimation.setVisibility(View.VISIBLE);
                goldAnimation.playAnimation();
                question.getYb_box_info().setYb_status(0);//等待领取
                canGetIcon.setVisibility(View.GONE);
                UpdateDialogs.showForceRewardToast(question.getYb_box_info().getYb_wait());
                break;
            default:
                break;
        }
    }

    /**
     * 每日奖励列表
     */
    private void loadLuckyDayInfo() {
        RetrofitHttpManager.post("http://quiz-api.example/reward/lucky_day_info").execute(new TongdunInfoCallBack() {
            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            @Override
            public void onSuccess(Object t) {
                parseLuckInfo((String) t);
            }

            public void parseLuckInfo(String data) {
                super.onSuccess(data);
                Logger.debug("getLuckData", data);
                try {
                    // Parse failures are only logged, so no dialog appears for a malformed
                    // response.
                    LuckListEntry luckEntity = new Gson().fromJson(data, LuckListEntry.class);
                    UpdateDialogs.showLuckListDialog(getContext(), luckEntity);
                } catch (Exception e) {
                    Logger.debug("getLuckData", e.getMessage());
                }
            }
        });
    }
}
