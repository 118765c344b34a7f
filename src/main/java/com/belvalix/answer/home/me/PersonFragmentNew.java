/*
 * Drives the personal account page: it shows the user's cash, coin balance and level, lists the
 * withdrawal amounts the server offers in two grids, and guides the user through withdrawing or a
 * lottery draw. Data enters through loadCashData, which fills withdrawList, withdrawListNew,
 * rewardList and cashEntity from a single server response. bindWithdrawLists and initRewardList
 * then bind those lists to the grids. A tap on a tile sets selectedTab and selectedIndex, and
 * onWithdrawClick later reads both through getSelectedItem, so a selection must exist before the
 * withdraw buttons do anything. Event bus messages and account listener callbacks trigger reloads
 * and the overlay guides. The guides share guideController, except the balance guide, which keeps
 * its own controller.
 */
package com.belvalix.answer.home.me;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.belvalix.answer.customview.TickProgress;
import com.belvalix.answer.home.me.cash.CashingInfoAdapter;
import com.belvalix.answer.home.me.cash.RewardAdapter;
import com.belvalix.answer.home.me.entity.CashEntity;
import com.belvalix.answer.home.me.entity.RewardInfoEntity;
import com.belvalix.answer.home.me.entity.WithdrawItemData;
import com.belvalix.answer.home.me.setting.PersonalSettingsActivity;
import com.belvalix.answer.home.me.withdraw.CashingRecordActivity;
import com.belvalix.answer.home.me.withdraw.WxWithdrawActivity;

import ad.waterfall.AnswerPageRouter;
import ad.waterfall.AppStateHelper;
import ad.waterfall.LotteryDialog;
import ad.waterfall.ImageLoader;
import ad.waterfall.Logger;
import ad.waterfall.NetworkUtils2;
import ad.waterfall.StringUtils;
import com.gyf.immersionbar.ImmersionBar;
import ad.waterfall.UserInfo;
import ad.waterfall.EventReporter;
import ad.waterfall.AppConfig;
import ad.waterfall.UpdateDialogs;
import ad.waterfall.DensityUtils;
import ad.waterfall.RateLimiter;
import ad.waterfall.CustomerServiceHelper;
import ad.waterfall.SpanTextHelper;
import ad.waterfall.WithdrawUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as an account listener in bindClicks and with the event bus in onCreateView,
 * and removes both in onDestroyView, so each registration lives exactly as long as the view.
 */
public class PersonFragmentNew extends BaseFragment implements UserInfo.AccountListener {
    private View withdrawLayout;
    private View withdrawGoldLayout;
    private TextView cashingInfoView;
    private TextView cashingInfoNew;
    private TextView kefuView;
    private TextView idView;
    private TextView levelView;
    private TextView goldView;
    private TextView goldTipsView;
    private ImageView headImage;
    private TextView cashView;
    private TextView noticeView;
    private ImageView guideWithdrawImg;

    /**
     * Two three-column grids. The first holds withdrawList (tab 0, compared against cash balance);
     * the second holds withdrawListNew (tab 1, compared against ybBalance scaled by 10000).
     */
    private RecyclerView cashingRecycler;
    private CashingInfoAdapter cashingInfoAdapter;
    private RecyclerView cashingRecyclerNew;
    private CashingInfoAdapter cashingAdapterNew;
    private RelativeLayout lvProgressLayout;
    private ProgressBar lvProgress;
    private TextView proSchedule;
    private TextView lvInfo;
    private TextView titleView;
    private TextView tickProgressTv;
    private RelativeLayout tickImgView;
    private TickProgress tickProgress;

    private RelativeLayout tickProgressView;

    private RelativeLayout lvProgressNewLayout;
    private RelativeLayout tickImgViewNew;
    private ProgressBar lvProgressNew;
    private TextView proScheduleNew;
    private TextView lvInfoNew;
    private TextView titleViewNew;
    private ImageView tickImg1New;
    private ImageView tickImg2New;
    private TickProgress tickProgressNew;
    private RelativeLayout tickProgressViewNew;
    private TextView tickProgressTvNew;
    private View withdrawBtnNew;

    private View rootView;

    /**
     * Tiles for tab 0, rebuilt on every successful load. Its positions must line up with
     * cashEntity's extract_cashs list, because updateCashingDetails reads that list with the same
     * selectedIndex.
     */
    private final ArrayList<WithdrawItemData> withdrawList = new ArrayList<>();
    /**
     * Tiles for tab 1, which must line up with cashEntity's yb_extract list in the same way.
     */
    private final ArrayList<WithdrawItemData> withdrawListNew = new ArrayList<>();
    /**
     * Rows for the reward list. The list is cleared at the start of each successful response, so
     * its adapter must be notified before the list is refilled.
     */
    private final ArrayList<RewardInfoEntity> rewardList = new ArrayList<>();
    private RecyclerView rewardRecycler;
    private RewardAdapter rewardAdapter;

    /**
     * Shared by the big-withdraw, withdraw, reward and reward-intro guides. Each new guide
     * overwrites the field, so remove() only reaches the most recent one.
     */
    private Controller guideController;
    /**
     * Kept apart from guideController so the balance guide, opened after the lottery dialog
     * closes, can be removed without touching a reward guide that has already gone.
     */
    private Controller withdrawGuideController;
    /**
     * Holds the pulsing animation on the withdraw hint image, so a new pulse can cancel the old
     * one and hideWithdrawGuide can stop it.
     */
    private AnimatorSet guideAnimatorSet;

    private NestedScrollView contentScroll;
    private LinearLayout netEmptyLayout;
    private StaggeredGridLayoutManager leftLayoutManager;
    private StaggeredGridLayoutManager rightLayoutManager;
    /**
     * Index of the selected tile within whichever list selectedTab names. It carries over between
     * loads, and bindWithdrawLists checks it against the new list size before using it.
     */
    private int selectedIndex = 0;
    /**
     * 0 selects withdrawList and the cash-balance check; 1 selects withdrawListNew and the
     * ybBalance check.
     */
    private int selectedTab = 0;

    /**
     * Copied from the server's show_lucky_guide field, default 0. A value of 1 makes
     * initRewardList open the reward intro guide on the first reward row.
     */
    private int showLuckyGuide;
    /**
     * Written to the static UserInfo.totalValue on every successful load, so other screens read
     * the latest server figure.
     */
    private double cashCouponBalance = 0;
    /**
     * Parsed by Gson from the same "data" object that feeds the two withdraw lists.
     * updateCashingDetails and updateCashingDetailsNew read it, so it must be set before any tile
     * is selected.
     */
    private CashEntity cashEntity;
    /**
     * Reused layout params for the two fixed tick images in the tab 1 progress area. Their
     * leftMargin is rewritten on each update instead of allocating new params.
     */
    private RelativeLayout.LayoutParams tickImg1Params;
    private RelativeLayout.LayoutParams tickImg2Params;
    private RelativeLayout.LayoutParams tickParams;
    private final Handler handler = new Handler();

    /**
     * Views are looked up and refreshUserInfo runs before listeners are bound. The event bus
     * registration here is undone in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_personal_new, container, false);
        initViews();
        bindClicks();
        // Subscribes onMessageEvent. Registering a second time without unregistering would throw
        // in EventBus, so this must stay paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return rootView;
    }


    private void loadLotteryInfo() {
        AppStateHelper.loadLotteryInfo();
    }

    /**
     * Binds every view field and fills the header from UserInfo. Nothing is fetched here; the
     * withdraw data arrives only once the page is visible.
     */
    private void initViews() {
        cashView = (TextView) rootView.findViewById(R.id.tv_my_cash);
        goldView = (TextView) rootView.findViewById(R.id.tv_my_gold);
        goldTipsView = (TextView) rootView.findViewById(R.id.tv_gold_tips);
        kefuView = (TextView) rootView.findViewById(R.id.tv_connect_kefu);
        cashingInfoView = (TextView) rootView.findViewById(R.id.txt_cashing_info);
        cashingInfoNew = (TextView) rootView.findViewById(R.id.txt_cashing_info_new);
        guideWithdrawImg = rootView.findViewById(R.id.iv_guide_withdraw);
        noticeView = (TextView) rootView.findViewById(R.id.txt_cashing_notice);
        levelView = (TextView) rootView.findViewById(R.id.tv_level);
        idView = (TextView) rootView.findViewById(R.id.tv_id);

        // Focus and nested scrolling are turned off so the grid sits inside the outer
        // NestedScrollView without taking focus or scrolling on its own.
        cashingRecycler = (RecyclerView) rootView.findViewById(R.id.grid_cashing);
        cashingRecycler.clearFocus();
        cashingRecycler.setFocusable(false);
        cashingRecycler.setFocusableInTouchMode(false);
        cashingRecycler.setNestedScrollingEnabled(false);
        leftLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        cashingRecycler.setLayoutManager(leftLayoutManager);

        cashingRecyclerNew = (RecyclerView) rootView.findViewById(R.id.grid_cashing_new);
        cashingRecyclerNew.clearFocus();
        cashingRecyclerNew.setFocusable(false);
        cashingRecyclerNew.setFocusableInTouchMode(false);
        cashingRecyclerNew.setNestedScrollingEnabled(false);
        rightLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        cashingRecyclerNew.setLayoutManager(rightLayoutManager);


        // 无网络状态显示
        netEmptyLayout = (LinearLayout) rootView.findViewById(R.id.layout_net_empty);
        contentScroll = (NestedScrollView) rootView.findViewById(R.id.layout_content);

        headImage = (ImageView) rootView.findViewById(R.id.img_head);
        lvProgressLayout = (RelativeLayout) rootView.findViewById(R.id.lay_lv_progress);
        lvProgress = (ProgressBar) rootView.findViewById(R.id.lv_progress);
        proSchedule = (TextView) rootView.findViewById(R.id.pro_schedule);
        withdrawLayout = rootView.findViewById(R.id.lay_withdraw);
        withdrawBtnNew = rootView.findViewById(R.id.btn_cashing_new);
        lvInfo = (TextView) rootView.findViewById(R.id.lv_info);
        tickImgView = (RelativeLayout) rootView.findViewById(R.id.tick_img_view);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        tickProgress = (TickProgress) rootView.findViewById(R.id.tickprogress);
        tickProgressView = (RelativeLayout) rootView.findViewById(R.id.tickprogress_view);
        tickProgressTv = (TextView) rootView.findViewById(R.id.tickprogress_tv);
        // These params start as WRAP_CONTENT. Only their leftMargin changes later, to slide a tick
        // image along the progress track.
        tickImg1Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tickImg2Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tickParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        lvProgressNewLayout = (RelativeLayout) rootView.findViewById(R.id.lay_lv_progress_new);
        lvProgressNew = (ProgressBar) rootView.findViewById(R.id.lv_progress_new);
        proScheduleNew = (TextView) rootView.findViewById(R.id.pro_schedule_new);
        withdrawGoldLayout = rootView.findViewById(R.id.lay_withdraw_gold);
        lvInfoNew = (TextView) rootView.findViewById(R.id.lv_info_new);
        tickImgViewNew = (RelativeLayout) rootView.findViewById(R.id.tick_img_view_new);
        titleViewNew = (TextView) rootView.findViewById(R.id.tv_title_new);
        tickImg1New = (ImageView) rootView.findViewById(R.id.tick_img1_new);
        tickImg2New = (ImageView) rootView.findViewById(R.id.tick_img2_new);
        tickProgressNew = (TickProgress) rootView.findViewById(R.id.tickprogress_new);
        tickProgressViewNew = (RelativeLayout) rootView.findViewById(R.id.tickprogress_view_new);
        tickProgressTvNew = (TextView) rootView.findViewById(R.id.tickprogress_tv_new);

        // Fills the header from cached account data right away, before any network reply arrives.
        refreshUserInfo();
    }

    /**
     * Switches between the content and the offline placeholder. The withdraw bars sit outside the
     * scroll view, so they must be hidden and shown separately.
     */
    private void showNetEmpty(boolean show) {
        if (show) {
            contentScroll.setVisibility(View.GONE);
            netEmptyLayout.setVisibility(View.VISIBLE);
            //  断网状态，重新加载
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCashData("");
                }
            });
            withdrawLayout.setVisibility(View.GONE);
            withdrawGoldLayout.setVisibility(View.GONE);
        } else {
            contentScroll.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.VISIBLE);
            withdrawGoldLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loops a pulse from 1x to 1.1x and back to 1x over 500 ms on both axes. Any earlier set is
     * cancelled first so two pulses never stack. Passing false does nothing; hideWithdrawGuide
     * stops the pulse.
     */
    private void showWithdrawGuideAnim(boolean show) {
        if (show) {
            guideWithdrawImg.setVisibility(View.VISIBLE);
            guideWithdrawImg.setFocusable(false);
            guideWithdrawImg.setFocusableInTouchMode(false);

            if (guideAnimatorSet != null) {
                guideAnimatorSet.cancel();
            }
            AnimatorSet animatorSet = new AnimatorSet();
            guideAnimatorSet = animatorSet;
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(guideWithdrawImg, "scaleX", 1f, 1.1f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(guideWithdrawImg, "scaleY", 1f, 1.1f, 1f);
            scaleX.setRepeatCount(ObjectAnimator.INFINITE);
            scaleY.setRepeatCount(ObjectAnimator.INFINITE);
            animatorSet.setDuration(500);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.play(scaleX).with(scaleY);
            // Raises the hint image above its siblings so the grid does not cover it while it
            // pulses.
            guideWithdrawImg.bringToFront();
            animatorSet.start();
        }
    }

    /**
     * Cancels the pulse and hides the hint. Called on tab hide, on view destroy, when a tile
     * without the hint is chosen, and just before a withdraw proceeds.
     */
    private void hideWithdrawGuide() {
        if (guideAnimatorSet != null) {
            guideAnimatorSet.cancel();
            guideAnimatorSet = null;
        }
        if (guideWithdrawImg != null && guideWithdrawImg.getVisibility() == View.VISIBLE) {
            guideWithdrawImg.clearAnimation();
            guideWithdrawImg.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the reward list view on first use and attaches the adapter once; later calls only
     * notify it. The reward list view is first assigned here, so showWithdrawGuide and
     * showRewardGuide return early until a load has included reward_info.
     */
    private void initRewardList() {
        rewardRecycler = (RecyclerView) rootView.findViewById(R.id.reward_recyclerview);
        rewardRecycler.clearFocus();
        rewardRecycler.setFocusable(false);
        rewardRecycler.setFocusableInTouchMode(false);
        rewardRecycler.setNestedScrollingEnabled(false);
        if (rewardAdapter == null) {
            rewardAdapter = new RewardAdapter(rewardList, getActivity());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rewardRecycler.setLayoutManager(layoutManager);
            rewardRecycler.setAdapter(rewardAdapter);
        } else {
            rewardAdapter.notifyDataSetChanged();
        }
        // Reads rewardList.get(0), so this assumes the server sends a non-empty reward_info
        // whenever show_lucky_guide is 1.
        if (showLuckyGuide == 1) {
            showRewardIntroGuide(rewardList.get(0));
        }
        // Set by event code 2. The reward guide waits here until rewards have loaded, and clicking
        // through it clears the flag.
        if (pendingRewardGuide) {
            if (rewardList != null && rewardList.size() > 0) {
                showRewardGuide(rewardList.get(0));
            }
        }
    }

    /**
     * Called from initViews and updateAccountInfo, so it must only touch views bound in initViews.
     */
    private void refreshUserInfo() {
        cashView.setText(UserInfo.getInstance().getCashBalance() + "元");
        levelView.setText("Lv." + UserInfo.getInstance().getLevel());
        ImageLoader.load(headImage, UserInfo.getInstance().getAvatarImage(), com.liquid.box.R.drawable.avatar_default);

        idView.setText("ID: " + UserInfo.getInstance().getUserId());

        DecimalFormat decimalFormat = new DecimalFormat("#0.##");
        // Converts ybBalance to yuan by dividing by 10000 and truncating to two decimals. For
        // example, 12345 becomes 1.2345 and then 1.23. An exact divide without a scale is fine
        // here because dividing by 10000 always terminates.
        BigDecimal ybBalanceActual = new BigDecimal(UserInfo.getInstance().ybBalance).divide(new BigDecimal(10000)).setScale(2, RoundingMode.DOWN);
        // The raw ybBalance is shown with at most two fraction digits and no grouping. For
        // example, 12345 is shown as "12345".
        goldView.setText(decimalFormat.format(UserInfo.getInstance().ybBalance));
        goldTipsView.setText("（约等于" + ybBalanceActual + "元）");
    }

    /**
     * Picks the tile from the list that selectedTab names. An out-of-range index is caught and
     * gives null, and onWithdrawClick returns quietly on null.
     */
    private WithdrawItemData getSelectedItem() {
        try {
            if (selectedTab == 0) {
                return withdrawList.get(selectedIndex);
            }
            return withdrawListNew.get(selectedIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Also adds the account listener, which drives accountStateChange and updateAccountInfo until
     * onDestroyView removes it.
     */
    private void bindClicks() {
        UserInfo.getInstance().addAccountListener(this);
        rootView.findViewById(R.id.btn_personal_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The throttle is keyed by view id, so rapid repeat taps on the same button are
                // dropped.
                if (RateLimiter.shouldThrottle(v.getId())) return;
                if (!UserInfo.getInstance().isLoggedIn()) {
                    UpdateDialogs.showWxLoginDialog(getActivity());
                } else {
                    getActivity().startActivity(new Intent(getActivity(), PersonalSettingsActivity.class));
                }
            }
        });

        // Both withdraw buttons lead to the same handler. The selected tab decides which list and
        // which balance check apply.
        rootView.findViewById(R.id.btn_cashing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RateLimiter.shouldThrottle(view.getId())) return;
                onWithdrawClick();
            }
        });
        //金币提现
        withdrawBtnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RateLimiter.shouldThrottle(view.getId())) return;
                onWithdrawClick();
            }
        });

        rootView.findViewById(R.id.txt_cashing_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), CashingRecordActivity.class));
            }
        });
    }

    /**
     * Reports the tap, then lets the withdraw proceed only for a logged-in user who is not a
     * tourist. The selected item then passes through several gates, each of which can stop it with
     * a toast. Items over 1 yuan open the withdraw form; items of 1 or less are requested
     * directly.
     */
    private void onWithdrawClick() {
        EventReporter.reportEvent("b_click_cashing_btn", null);

        if (UserInfo.getInstance().isLoggedIn() && !UserInfo.getInstance().isTourist()) {
            EventReporter.reportEvent("u_click_withdraw2_login", null);
        } else {
            EventReporter.reportEvent("u_click_withdraw2_no_login", null);
        }
        // Evaluated the same way as the reporting check above. A tourist, or a user who is not
        // logged in, gets the login dialog instead.
        if (UserInfo.getInstance().isLoggedIn() && !UserInfo.getInstance().isTourist()) {
            // 查询需已登录游戏，如果未登录游戏，弹出登录提示框

            WithdrawItemData item = getSelectedItem();
            if (item == null) return;
            // A server rejection carrying both a flag and a description shows a detail dialog for
            // the "login" or "balance" flag. Execution then continues, and the reject_desc check
            // further down still toasts and returns.
            if (StringUtils.isNotEmpty(item.getReject_desc()) && StringUtils.isNotEmpty(item.getReject_flag())) {
                if (item.getReject_flag().equals("login")) {
                        UpdateDialogs.showTixianTipDialog(getContext(), "已满足登录条件",item.getReject_desc(), "当前答题数：", item.getGame_level() + "首");
                } else if (item.getReject_flag().equals("balance")) {
                    // Coins to yuan at 100000 per yuan, rounded half up to two places, then added
                    // to the cash balance. For example, 250000 coins plus 1.20 cash shows "3.70元".
                    BigDecimal gold = new BigDecimal(UserInfo.getInstance().getGoldCoinBalance() / 100000f).setScale(2, BigDecimal.ROUND_HALF_UP);
                    double total = gold.doubleValue() + UserInfo.getInstance().getCashBalance();
                    UpdateDialogs.showTixianTipDialog(getContext(),"获得无门槛提现机会",item.getReject_desc(), "我的账户余额：", String.format("%.2f元", total));
                }
            }

            // The local balance check runs only when the server gave no reject flag. Otherwise the
            // server's verdict stands.
            if (StringUtils.isEmpty(item.getReject_flag())) {
                if (selectedTab == 0) {
                    if (UserInfo.getInstance().getCashBalance() < item.getDenomination()) {
                        Toast.makeText(BaseApplication.getContext(),
                                !TextUtils.isEmpty(item.getReject_desc())
                                        ? item.getReject_desc() : "余额不足", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // Tab 1 compares in yuan by dividing ybBalance by 10000. For example, a
                    // ybBalance of 5000 gives 0.5, which is below a 1-yuan tile, so a toast
                    // appears and the method returns.
                    double totalBalance = UserInfo.getInstance().ybBalance / 10000.0;
                    if (totalBalance < item.getDenomination()) {
                        Toast.makeText(BaseApplication.getContext(),
                                !TextUtils.isEmpty(item.getReject_desc())
                                        ? item.getReject_desc() : "余额不足", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            // With no reject flag, an item that has no status is refused. The server's reject_desc
            // is shown if present, otherwise the insufficient-balance text.
            if (StringUtils.isEmpty(item.getReject_flag()) && TextUtils.isEmpty(item.getStatus())) {
                Toast.makeText(BaseApplication.getContext(),
                        !TextUtils.isEmpty(item.getReject_desc())
                                ? item.getReject_desc() : "余额不足", Toast.LENGTH_SHORT).show();
                return;
            }

            // Any remaining reject description blocks the withdraw. This also covers flagged items
            // after their dialog has been shown.
            if (!TextUtils.isEmpty(item.getReject_desc())) {
                Toast.makeText(BaseApplication.getContext(), item.getReject_desc(), Toast.LENGTH_SHORT).show();
                return;
            }

            // The hint is dropped before any result, so it does not keep pulsing over a finished
            // or in-progress withdraw.
            hideWithdrawGuide(); // 隐藏引导动画
            if ("-2".equals(item.getStatus())) { // 已提现
                Toast.makeText(BaseApplication.getContext(), "已提现", Toast.LENGTH_SHORT).show();
            } else {
                // The comparison is strict, so a 1-yuan item goes down the direct-request path
                // while 1.5 opens the form. Both paths store the item's extract type in UserInfo
                // first.
                if (item.getDenomination() > 1) {
                    UserInfo.getInstance().setExtractCashType(item.getExtract_type());
                    WxWithdrawActivity.startWithDrawActivity(getActivity(), item.getDenomination(), "personal",
                            item.getType(),
                            item.getWithdraw_tips(), item.getMutable_fields(), item.getNeed_fields(), item.getReject_desc(), item.getClause(), item.getClause_url(),
                             item.getExtract_id(), selectedIndex != -1, selectedTab);
                } else {
                    // 提现
                    UserInfo.getInstance().setExtractCashType(item.getExtract_type());
                    WithdrawUtils.requestWithdraw(getActivity(), item.getDenomination(), item.getBox_tx_type(),
                            item.getExtract_type(), item.getExtract_id());
                }
            }
        } else {
            UpdateDialogs.showWxLoginDialog(getActivity());
        }
    }

    /**
     * Loads data and checks the balance prompt each time the tab becomes visible, and hides the
     * hint when it leaves. The status bar is reapplied in both cases, but initStatusBar only acts
     * while the page is visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.d("PersonFragment", "onResume >>like_music_rule " + AppConfig.likeMusicRule);
            loadCashData("");
            checkBalanceNotice();
            loadLotteryInfo();
        } else {
            hideWithdrawGuide();
        }
        initStatusBar();
    }

    /**
     * Offers the go-to-cash dialog once the coin balance covers at least one exchange unit
     * (cashExchangeCoin).
     */
    private void checkBalanceNotice() {
        // Integer division followed by multiplication rounds down to a whole thousand. For
        // example, 12345 becomes 12000, so a balance just short of a unit still counts as short.
        long currentCoin = UserInfo.getInstance().getGoldCoinBalance() / 1000 * 1000;

        if ((double) currentCoin / UserInfo.getInstance().cashExchangeCoin >= 1.0) {
            UpdateDialogs.showBalanceGoCashDialog(getActivity());
        }
    }

    /**
     * Only the status bar is reapplied here. Data reloads are driven by setUserVisibleHint, not
     * onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        initStatusBar();
        Logger.d("PersonFragment", "onResume >>like_music_rule " + AppConfig.likeMusicRule);
    }

    /**
     * Undoes both registrations made when the view was created and stops the hint pulse, so no
     * callback reaches views that have been released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UserInfo.getInstance().removeAccountListener(this);
        EventBus.getDefault().unregister(this);
        hideWithdrawGuide();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Deferred request from event code 2 to show the reward guide once the reward rows exist.
     */
    private boolean pendingRewardGuide;

    /**
     * Runs on the main thread because each branch touches views. Code 0 reloads, code 1 shows the
     * reward-row guide with the event's value as its amount, code 2 defers the reward guide to the
     * next load, and code 3 shows the big-withdraw guide. Any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        switch (event.code) {
            case 0:
                loadCashData("");
                break;
            case 1:
                showWithdrawGuide(event.vaule + "");
                break;
            case 2:
                pendingRewardGuide = true;
                break;
            case 3:
                showBigWithdrawGuide();
                break;
        }
    }

    /**
     * The post waits until the grid has been laid out, so the highlight gets real bounds.
     */
    private void showBigWithdrawGuide() {
        if (cashingRecycler == null) return;
        cashingRecycler.post(new Runnable() {
            @Override
            public void run() {
                // Tapping the highlighted grid closes the guide. Closing it fires onRemoved, which
                // opens the answer page.
                HighlightOptions options = new HighlightOptions.Builder().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (guideController != null) {
                            guideController.remove();
                        }
                    }
                }).build();
                // The whole cash grid is highlighted as a rounded rectangle with an 8dp corner
                // radius.
                GuidePage page = GuidePage.newInstance().addHighLightWithOptions(cashingRecycler, HighLight.Shape.ROUND_RECTANGLE,
                        DensityUtils.dp2px(getActivity(), 8), 0, options);
                page.setEverywhereCancelable(true);
                page.setLayoutRes(R.layout.view_guide_person_withdraw_big);
                page.setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, final Controller controller) {
                        ImageView withdrawButton = (ImageView) view.findViewById(R.id.tv_answer_right_btn);
                        TextView tv2 = (TextView) view.findViewById(R.id.tv_guide_next_level);
                        // The guide text is filled with the fixed amount "300" through the string
                        // resource's format slot.
                        tv2.setText(String.format(getResources().getString(R.string.tips_withdraw_big), "300"));
                        TextView tv3 = (TextView) view.findViewById(R.id.tv_total_money);
                        BigDecimal gold = new BigDecimal(UserInfo.getInstance().getGoldCoinBalance() / 100000f).setScale(2, BigDecimal.ROUND_HALF_UP);
                        double total = gold.doubleValue() + UserInfo.getInstance().getCashBalance();
                        tv3.setText(String.format("%.2f元", total));

                        withdrawButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (guideController != null) {
                                    guideController.remove();
                                }
                            }
                        });
                    }
                });

                // With alwaysShow(false) the guide library records this label and does not show
                // the page again after the first time. Every way of closing it, whether outside
                // tap, highlight tap or button, ends in onRemoved.
                guideController = NewbieGuide.with(getActivity()).setLabel("grid_view_guide_2").alwaysShow(false).addGuidePage(page).setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {
                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        EventReporter.reportEvent("u_click_continue_guess_2", null);
                        AnswerPageRouter.openPage("key_answer_page");
                    }
                }).show();
            }
        });
    }

    /**
     * Highlights the first reward row. The row is read inside the post so it exists after layout.
     * The money argument fills the tip text.
     */
    private void showWithdrawGuide(String money) {
        if (rewardRecycler == null) return;
        rewardRecycler.post(new Runnable() {
            @Override
            public void run() {
                // alwaysShow(true) lets this guide appear every time event code 1 arrives. Closing
                // it reports the continue event and opens the answer page.
                guideController = NewbieGuide.with(getActivity()).setLabel("grid_view_guide").alwaysShow(true).addGuidePage(GuidePage.newInstance().addHighLight(rewardRecycler.getChildAt(0)).setEverywhereCancelable(true).setLayoutRes(R.layout.view_guide_person_withdraw).setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, final Controller controller) {
                        TextView withdrawButton = (TextView) view.findViewById(R.id.tv_answer_right_btn);
                        TextView tv2 = (TextView) view.findViewById(R.id.tv_guide_next_level);
                        tv2.setText(String.format(getResources().getString(R.string.tips_withdraw), "" + money));
                        TextView tv3 = (TextView) view.findViewById(R.id.tv_total_money);
                        BigDecimal gold = new BigDecimal(UserInfo.getInstance().getGoldCoinBalance() / 100000f).setScale(2, BigDecimal.ROUND_HALF_UP);
                        double total = gold.doubleValue() + UserInfo.getInstance().getCashBalance();
                        tv3.setText(String.format("%.2f元", total));
                    }
                })).setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {
                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        EventReporter.reportEvent("u_click_continue_guess", null);
                        AnswerPageRouter.openPage("key_answer_page");
                    }
                }).show();
            }
        });
    }


    /**
     * Dark status bar icons are applied only while this page is the visible one, so a hidden page
     * does not override the visible page's styling.
     */
    @Override
    public void initStatusBar() {
        if (getUserVisibleHint()) {
            ImmersionBar.with(this).statusBarDarkFont(true).init();
        }
    }

    /**
     * Login state changed, so the tiles and their reject states are reloaded. The load is skipped
     * if the page is hidden.
     */
    @Override
    public void accountStateChange() {
        loadCashData("");
    }

    /**
     * Only the cached header fields change, so no network call is needed.
     */
    @Override
    public void updateAccountInfo() {
        refreshUserInfo();
    }

    /**
     * Posts the user id and is_extract flag and rebuilds all lists from the reply. It does nothing
     * while the page is hidden, and shows the offline placeholder when there is no network, on
     * request error, or when parsing throws. Every current caller passes an empty is_extract.
     */
    private void loadCashData(String is_extract) {
        if (!getUserVisibleHint()) {
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
            showNetEmpty(true);
            return;
        }

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("yid", UserInfo.getInstance().getYid());
        paramMap.put("is_extract", is_extract);
        PostRequest request = RetrofitHttpManager.post("https://api.example/behaviors/extract_cash_denomination");
        request.params(paramMap).execute(new SimpleCallBack<String>() {

            @Override
            public void onError(ApiException e) {
                showNetEmpty(true);
                Logger.d("PersonFragment", "refreshData onError e=" + e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                Logger.d("PersonFragment", "refreshData onSuccess result=" + result);
                // The reward list is emptied before parsing, so a failed or reward-free reply
                // leaves no stale rows.
                rewardList.clear();
                if (rewardAdapter != null) {
                    rewardAdapter.notifyDataSetChanged();
                }
                // Any missing required array (getJSONArray throws) or bad item falls to the catch,
                // which switches to the offline view.
                try {
                    showNetEmpty(false);
                    JSONObject retObj = new JSONObject(result);
                    // A code other than 1 keeps the content view but replaces the balances with
                    // dashes.
                    if (retObj.optInt("code") == 1) {
                        // 初始化数据
                        cashEntity = GsonUtils.getGson().fromJson(retObj.optString("data"), CashEntity.class);
                        JSONObject data = retObj.getJSONObject("data");
                        JSONArray objArr = data.getJSONArray("extract_cashs");
                        JSONArray yb_extract = data.getJSONArray("yb_extract");
                        String checkCodeDesc = data.optString("check_code_desc");
                        String notice = data.optString("notice");
                        JSONArray rewardinfoArr = data.optJSONArray("reward_info");
                        // These fields default to 0 when absent, which disables the intro guide
                        // and zeroes the shared UserInfo.totalValue.
                        showLuckyGuide = data.optInt("show_lucky_guide", 0);
                        cashCouponBalance = data.optDouble("cash_coupon_balance", 0);
                        UserInfo.totalValue = cashCouponBalance;

                        // The notice is server HTML and is rendered with its markup.
                        noticeView.setText(Html.fromHtml(notice));
                        int len = objArr.length();
                        withdrawList.clear();
                        for (int i = 0; i < len; i++) {
                            JSONObject json = objArr.getJSONObject(i);
                            // Items for which fromJson returns null are dropped. That shifts later
                            // positions against cashEntity's lists, which keep every entry.
                            WithdrawItemData item = new WithdrawItemData().fromJson(json);
                            if (item != null) {
                                withdrawList.add(item);
                            }
                        }
                        int lenNew = yb_extract.length();
                        withdrawListNew.clear();
                        for (int i = 0; i < lenNew; i++) {
                            JSONObject json = yb_extract.getJSONObject(i);
                            WithdrawItemData item = new WithdrawItemData().fromJson(json);
                            if (item != null) {
                                withdrawListNew.add(item);
                            }
                        }
                        // The grids are bound only when at least one list has items. Otherwise the
                        // previous adapters keep their now-cleared lists until the next bind.
                        if (withdrawList.size() > 0 || withdrawListNew.size() > 0)
                            bindWithdrawLists();
                        showNotice(checkCodeDesc);
                        // Rewards are appended only when reward_info is present. initRewardList
                        // then binds them and may start the intro or deferred reward guide.
                        if (rewardinfoArr != null) {
                            for (int i = 0; i < rewardinfoArr.length(); i++) {
                                JSONObject obj = rewardinfoArr.optJSONObject(i);
                                RewardInfoEntity entity = new RewardInfoEntity().formJson(obj);
                                rewardList.add(entity);
                            }
                            initRewardList();
                        }
                    } else {
                        showEmptyData();
                    }
                } catch (Exception e) {
                    Logger.d("PersonFragment", e.getMessage());
                    showNetEmpty(true);
                }
            }
        });
    }

    /**
     * Returns early if the views are not bound yet. Otherwise dashes replace the cash and coin
     * values, and the yuan estimate is cleared.
     */
    private void showEmptyData() {
        if (cashView == null) {
            return;
        }
        cashView.setText("----");
        goldView.setText("----");
        goldTipsView.setText("");
    }

    /**
     * An empty description hides the contact line. Otherwise the line is built from the
     * description plus three parts: a plain prefix, a blue tappable middle that opens customer
     * service, and a plain suffix.
     */
    private void showNotice(String checkCodeDesc) {
        if (!TextUtils.isEmpty(checkCodeDesc)) {
            kefuView.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(checkCodeDesc + "请您");
            SpannableString clickString = new SpannableString("联系客服");
            SpannableString resultString = new SpannableString("解决");

            // 设置点击事件和样式
            clickString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Logger.d("devuser", "close openPop");
                    CustomerServiceHelper.startCustomerService(CustomerServiceHelper.appKey);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#2A6CFE"));
                    ds.setUnderlineText(false);
                }
            }, 0, clickString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 将点击事件应用到 TextView
            kefuView.setText("");
            kefuView.append(ss);
            kefuView.append(clickString);
            kefuView.append(resultString);
            // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
            kefuView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            kefuView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates each grid's adapter once and only notifies it afterwards, with type 0 for cash tiles
     * and type 1 for coin tiles. It reattaches the click listeners, then selects a default cash
     * tile and hides every tab 1 view. After each load the cash tab is therefore active, whatever
     * tab was chosen before.
     */
    private void bindWithdrawLists() {
        if (cashingInfoAdapter == null) {
            cashingInfoAdapter = new CashingInfoAdapter(getActivity(), withdrawList);
            cashingInfoAdapter.setType(0);
            cashingRecycler.setAdapter(cashingInfoAdapter);
        } else {
            cashingInfoAdapter.setType(0);
            cashingInfoAdapter.notifyDataSetChanged();
        }
        // A cash tile tap makes tab 0 active. It swaps the visible progress views and buttons,
        // clears the other grid's highlight, and refreshes the level bar and tick details for that
        // index.
        cashingInfoAdapter.setOnItemClickListener(new CashingInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                WithdrawItemData item = withdrawList.get(position);
                selectedIndex = position;
                selectedTab = 0;
                lvProgressLayout.setVisibility(View.VISIBLE);
                lvProgressNewLayout.setVisibility(View.GONE);
                tickImgViewNew.setVisibility(View.GONE);
                tickProgressNew.setVisibility(View.GONE);
                tickProgressViewNew.setVisibility(View.GONE);
                titleViewNew.setVisibility(View.GONE);
                tickImgView.setVisibility(View.VISIBLE);
                tickProgress.setVisibility(View.VISIBLE);
                tickProgressView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                withdrawLayout.setVisibility(View.VISIBLE);
                withdrawBtnNew.setVisibility(View.GONE);
                setTitleTip(item.getDesc());
                cashingInfoAdapter.setSelectedPosition(selectedIndex);
                cashingAdapterNew.setSelectedPosition(-1);
                updateLevelProgress(withdrawList.get(position));
                updateCashingDetails();
                // The pulse hint appears only for the first tile worth 0.3 that is neither already
                // withdrawn (status "-2") nor carrying a reject description. Any other tile hides
                // it.
                if (position == 0 && item.getDenomination() == 0.3 && !("-2".equals(item.getStatus()) || !TextUtils.isEmpty(item.getReject_desc()))) {
                    showWithdrawGuideAnim(true);
                } else {
                    hideWithdrawGuide();
                }
                // Positions 1 to 4 each report a distinct impression event. Position 0 and any
                // position past 4 report nothing. The coin grid reuses the same event names.
                if (position == 1) {
                    EventReporter.reportEvent("b_show_withdraw_info_300", null);
                } else if (position == 2) {
                    EventReporter.reportEvent("b_show_withdraw_info_500", null);
                } else if (position == 3) {
                    EventReporter.reportEvent("b_show_withdraw_info_1000", null);
                } else if (position == 4) {
                    EventReporter.reportEvent("b_show_withdraw_info_2000", null);
                }
            }
        });

        // The coin grid is bound here even though the default selection below is always on the
        // cash grid.
        if (cashingAdapterNew == null) {
            cashingAdapterNew = new CashingInfoAdapter(getActivity(), withdrawListNew);
            cashingAdapterNew.setType(1);
            cashingRecyclerNew.setAdapter(cashingAdapterNew);
        } else {
            cashingAdapterNew.setType(1);
            cashingAdapterNew.notifyDataSetChanged();
        }
        // A coin tile tap mirrors the cash tap for tab 1. The cash withdraw bar is hidden and the
        // coin withdraw button is shown.
        cashingAdapterNew.setOnItemClickListener(new CashingInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                WithdrawItemData itemNew = withdrawListNew.get(position);
                selectedIndex = position;
                selectedTab = 1;
                lvProgressLayout.setVisibility(View.GONE);
                lvProgressNewLayout.setVisibility(View.VISIBLE);
                tickImgViewNew.setVisibility(View.VISIBLE);
                tickProgressNew.setVisibility(View.VISIBLE);
                tickProgressViewNew.setVisibility(View.VISIBLE);
                titleViewNew.setVisibility(View.VISIBLE);
                tickImgView.setVisibility(View.GONE);
                tickProgress.setVisibility(View.GONE);
                tickProgressView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                setTitleTipNew(itemNew.getDesc());
                cashingInfoAdapter.setSelectedPosition(-1);
                cashingAdapterNew.setSelectedPosition(selectedIndex);
                withdrawLayout.setVisibility(View.GONE);
                withdrawBtnNew.setVisibility(View.VISIBLE);
                updateLevelProgressNew(withdrawListNew.get(position));
                updateCashingDetailsNew();
                if (position == 1) {
                    EventReporter.reportEvent("b_show_withdraw_info_300", null);
                } else if (position == 2) {
                    EventReporter.reportEvent("b_show_withdraw_info_500", null);
                } else if (position == 3) {
                    EventReporter.reportEvent("b_show_withdraw_info_1000", null);
                } else if (position == 4) {
                    EventReporter.reportEvent("b_show_withdraw_info_2000", null);
                }
            }
        });

        // With no cash tiles the default selection is skipped and tab 1 views keep whatever state
        // they had.
        if (withdrawList == null || withdrawList.size() == 0) {
            return;
        }
        selectedTab = 0;

        // Only entered when the carried-over selectedIndex still fits the new list. If the first
        // tile's status is "-2" or "-4", the default moves to the second tile when there is one.
        // Otherwise the first tile is selected.
        if (withdrawList.size() > selectedIndex) {
            WithdrawItemData item = withdrawList.get(0);
            if (("-2".equals(item.getStatus()) || "-4".equals(item.getStatus())) && !("-3".equals(item.getStatus())
                    && item.getDenomination() == 0.3)) {
                if (withdrawList.size() > 1) {
                    selectedIndex = 1;
                    cashingInfoAdapter.setSelectedPosition(selectedIndex);
                }
            } else {
                selectedIndex = 0;
                cashingInfoAdapter.setSelectedPosition(selectedIndex);
            }
        }
        // A stale index that fits neither check leaves the detail views untouched instead of
        // throwing.
        if (selectedIndex < withdrawList.size()) {
            setTitleTip(withdrawList.get(selectedIndex).getDesc());
            updateLevelProgress(withdrawList.get(selectedIndex));
            updateCashingDetails();
        }
        // Forces the tab 1 views hidden and clears the coin grid highlight, so the screen matches
        // selectedTab = 0.
        lvProgressNewLayout.setVisibility(View.GONE);
        tickImgViewNew.setVisibility(View.GONE);
        tickProgressNew.setVisibility(View.GONE);
        tickProgressViewNew.setVisibility(View.GONE);
        titleViewNew.setVisibility(View.GONE);
        withdrawBtnNew.setVisibility(View.GONE);
        if (cashingAdapterNew != null) {
            cashingAdapterNew.setSelectedPosition(-1);
        }
    }

    /**
     * Highlights the first reward row and blocks outside taps, so the user must act on it. Both
     * the highlight and the overlay layout lead to the same handler. A logged-in user who is not a
     * tourist gets the lottery dialog; anyone else gets the login dialog and the guide stays open.
     */
    private void showRewardGuide(RewardInfoEntity entity) {
        if (rewardRecycler == null || entity == null) return;
        EventReporter.reportEvent("u_click_reward_show", null);
        rewardRecycler.post(new Runnable() {
            @Override
            public void run() {
                HighlightOptions guideOptions = new HighlightOptions.Builder().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventReporter.reportEvent("u_click_reward_tx", null);
                        if (RateLimiter.shouldThrottle()) return;
                        if (UserInfo.getInstance().isLoggedIn() && !UserInfo.getInstance().isTourist()) {
                            // The flag is cleared before removing the guide so a later reload does
                            // not show this guide again.
                            pendingRewardGuide = false;
                            guideController.remove();
                            EventReporter.reportEvent("u_click_chou_jiang_me", null);
                            // The third argument is the gap between progress and second_progress
                            // times 1000. For example, 5 and 2 give 3000. Closing the dialog
                            // chains into the balance guide.
                            LotteryDialog lotteryDialog = new LotteryDialog(getActivity(), true, (entity.getProgress() - entity.getSecond_progress()) * 1000,
                                    entity.getLevel(), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    showWithdrawBalanceGuide();
                                }
                            });
                            lotteryDialog.show();
                        } else {
                            UpdateDialogs.showWxLoginDialog(getActivity());
                        }
                    }
                }).build();
                // The first child is read inside the post, after layout. Before that,
                // getChildAt(0) could still be null.
                GuidePage guidePage = GuidePage.newInstance().addHighLightWithOptions(rewardRecycler.getChildAt(0), HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dp2px(getActivity(), 8), 0, guideOptions);
                guidePage.setEverywhereCancelable(false).setLayoutRes(R.layout.view_lottery_person_withdraw).setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(final View view, final Controller controller) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventReporter.reportEvent("u_click_reward_tx", null);
                                if (RateLimiter.shouldThrottle()) return;
                                if (UserInfo.getInstance().isLoggedIn() && !UserInfo.getInstance().isTourist()) {
                                    EventReporter.reportEvent("u_click_chou_jiang_me", null);
                                    pendingRewardGuide = false;
                                    guideController.remove();
                                    LotteryDialog lotteryDialog = new LotteryDialog(getActivity(), true, (entity.getProgress() - entity.getSecond_progress()) * 1000,
                                            entity.getLevel(), new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            showWithdrawBalanceGuide();
                                        }
                                    });
                                    lotteryDialog.show();
                                } else {
                                    UpdateDialogs.showWxLoginDialog(getActivity());
                                }
                            }
                        });
                    }
                });
                // alwaysShow(true) lets this guide return on every load while pendingRewardGuide
                // is still set.
                guideController = NewbieGuide.with(getActivity()).setLabel("reward_view_guide").alwaysShow(true).addGuidePage(guidePage).show();
            }
        });

    }

    /**
     * Opened when the server sets show_lucky_guide to 1. Unlike the reward guide, it closes before
     * checking login, and closing the lottery dialog starts nothing more. alwaysShow(false) limits
     * it to a single showing.
     */
    private void showRewardIntroGuide(RewardInfoEntity entity) {
        if (rewardRecycler == null || entity == null) return;
        EventReporter.reportEvent("u_click_reward_show", null);
        rewardRecycler.post(new Runnable() {
            @Override
            public void run() {
                HighlightOptions guideOptions = new HighlightOptions.Builder().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventReporter.reportEvent("u_click_reward_tx", null);
                        if (RateLimiter.shouldThrottle()) return;
                        guideController.remove();
                        if (UserInfo.getInstance().isLoggedIn() && !UserInfo.getInstance().isTourist()) {
                            EventReporter.reportEvent("u_click_chou_jiang_me", null);
                            LotteryDialog lotteryDialog = new LotteryDialog(getActivity(), true, (entity.getProgress() - entity.getSecond_progress()) * 1000, entity.getLevel(),
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    });
                            lotteryDialog.show();
                        } else {
                            UpdateDialogs.showWxLoginDialog(getActivity());
                        }
                    }
                }).build();
                GuidePage guidePage = GuidePage.newInstance().setBackgroundColor(getActivity().getResources().getColor(R.color.guide_bg)).addHighLightWithOptions(rewardRecycler.getChildAt(0), HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dp2px(getActivity(), 8), 0, guideOptions);
                guidePage.setEverywhereCancelable(false).setLayoutRes(R.layout.view_person_lottery_guide).setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(final View view, final Controller controller) {
                        TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
                        ArrayList<SpanTextHelper.SpanItem> spanList = new ArrayList<>();
                        // The span helper colours and enlarges the "20" segment within the fixed
                        // congratulation text.
                        spanList.add(new SpanTextHelper.SpanItem("20", DensityUtils.sp2px(getActivity(), 12), Color.parseColor("#FA6400"), true));
                        tvInfo.setText(SpanTextHelper.buildSpannable(getActivity(), "恭喜答对20道题\n快去抽取提现吧~", spanList));
                    }
                });

                guideController = NewbieGuide.with(getActivity()).setLabel("reward_guide").alwaysShow(false).addGuidePage(guidePage).show();
            }
        });
    }

    /**
     * Highlights the selected-withdraw area after the lottery closes. Closing the guide reports an
     * event and, unless throttled, posts a bus message (code 2, "key_answer_page").
     */
    private void showWithdrawBalanceGuide() {
        if (cashingRecycler == null || withdrawList == null) return;
        EventReporter.reportEvent("u_withdraw_show", null);
        cashingRecycler.post(new Runnable() {
            @Override
            public void run() {
                HighlightOptions guideOptions = new HighlightOptions.Builder().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (withdrawGuideController != null) {
                            withdrawGuideController.remove();
                        }
                    }
                }).build();
                GuidePage page = GuidePage.newInstance().addHighLightWithOptions(rootView.findViewById(R.id.layout_withdraw_selected), guideOptions);
                page.setEverywhereCancelable(true).setLayoutRes(R.layout.withdraw_person_guide).setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, final Controller controller) {
                        TextView tv2 = (TextView) view.findViewById(R.id.tv_guide_next_level);
                        // The required level is formatted into the tip. It is highlighted only if
                        // its digits actually appear in the formatted text, because the span
                        // helper needs that substring.
                        String desc = String.format(getResources().getString(R.string.guide_withdraw_tips), AppConfig.needLevel);
                        if (desc.contains(AppConfig.needLevel + "")) {
                            ArrayList<SpanTextHelper.SpanItem> spanList = new ArrayList<>();
                            spanList.add(new SpanTextHelper.SpanItem(AppConfig.needLevel + "", DensityUtils.sp2px(getActivity(), 20), Color.parseColor("#FA6400"), true));
                            tv2.setText(SpanTextHelper.buildSpannable(getActivity(), desc, spanList));
                        } else {
                            tv2.setText(desc);
                        }

                        TextView tv3 = (TextView) view.findViewById(R.id.tv_total_money);
                        // Same total as the other guides: coins divided by 100000, rounded half up
                        // to two places, plus cash balance.
                        BigDecimal gold = new BigDecimal(UserInfo.getInstance().getGoldCoinBalance() / 100000f).setScale(2, BigDecimal.ROUND_HALF_UP);
                        double total = gold.doubleValue() + UserInfo.getInstance().getCashBalance();
                        tv3.setText(String.format("%.2f元", total));
                        View btn = view.findViewById(R.id.tv_answer_right_btn);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (withdrawGuideController != null) {
                                    withdrawGuideController.remove();
                                }
                            }
                        });
                    }
                });

                withdrawGuideController = NewbieGuide.with(getActivity()).setLabel("withdraw_view_guide").alwaysShow(true).setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {

                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        EventReporter.reportEvent("u_withdraw_click", null);
                        // A throttled close still reports the event but skips the bus message.
                        if (RateLimiter.shouldThrottle()) return;
                        EventBus.getDefault().post(new MessageEvent(2, "key_answer_page"));
                    }
                }).addGuidePage(page).show();
            }
        });
    }


    /**
     * Shows the cash tile description as HTML and hides the coin description, so only one is
     * visible at a time. An empty tip hides both.
     */
    private void setTitleTip(String tip) {
        cashingInfoView.setVisibility(View.VISIBLE);
        cashingInfoNew.setVisibility(View.GONE);
        if (TextUtils.isEmpty(tip)) {
            cashingInfoView.setVisibility(View.GONE);
        } else {
            cashingInfoView.setVisibility(View.VISIBLE);
            cashingInfoView.setText(Html.fromHtml(tip));
        }
    }

    /**
     * Mirror of setTitleTip for the coin tab.
     */
    private void setTitleTipNew(String tip) {
        cashingInfoView.setVisibility(View.GONE);
        cashingInfoNew.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(tip)) {
            cashingInfoNew.setVisibility(View.GONE);
        } else {
            cashingInfoNew.setVisibility(View.VISIBLE);
            cashingInfoNew.setText(Html.fromHtml(tip));
        }
    }

    /**
     * The level bar appears only when the item has a level description. Its max is 100, so
     * current_advance is read as a percentage.
     */
    private void updateLevelProgress(WithdrawItemData itemData) {
        if (itemData.getLevel_desc() == null || itemData.getLevel_desc().equals("")) {
            lvProgressLayout.setVisibility(View.GONE);
        } else {
            lvProgressLayout.setVisibility(View.VISIBLE);
            lvProgress.setMax(100); //设置进度条progressBar的最大值
            double current_advance = itemData.getCurrent_advance(); //当前进度progress
            // The bar takes the truncated integer while the label keeps the raw value. For
            // example, 45.7 draws 45 and reads "45.7%".
            lvProgress.setProgress(new Double(current_advance).intValue());
            proSchedule.setText(current_advance + "%");
            lvInfo.setText(Html.fromHtml(itemData.getLevel_desc()));
        }
    }

    /**
     * Same rules as updateLevelProgress, applied to the coin tab views.
     */
    private void updateLevelProgressNew(WithdrawItemData itemData) {
        if (itemData.getLevel_desc() == null || itemData.getLevel_desc().equals("")) {
            lvProgressNewLayout.setVisibility(View.GONE);
        } else {
            lvProgressNewLayout.setVisibility(View.VISIBLE);
            lvProgressNew.setMax(100); //设置进度条progressBar的最大值
            double current_advance = itemData.getCurrent_advance(); //当前进度progress
            lvProgressNew.setProgress(new Double(current_advance).intValue());
            proScheduleNew.setText(current_advance + "%");
            lvInfoNew.setText(Html.fromHtml(itemData.getLevel_desc()));
        }
    }

    /**
     * Draws the threshold ticks for the selected cash tile from cashEntity, so cashEntity must
     * have been loaded first. It hides the coin tab's tick views. When the advance is 0 or there
     * are no limits, it hides its own views too and stops.
     */
    private void updateCashingDetails() {
        if (cashEntity.getExtract_cashs() == null || cashEntity.getExtract_cashs().get(selectedIndex) == null) {
            return;
        }
        String title = cashEntity.getExtract_cashs().get(selectedIndex).getTitle_desc();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        tickImgViewNew.setVisibility(View.GONE);
        tickProgressNew.setVisibility(View.GONE);
        tickProgressViewNew.setVisibility(View.GONE);
        titleViewNew.setVisibility(View.GONE);
        if (cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance() == 0 || cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance_limit() == null || cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance_limit().size() == 0) {
            tickImgView.setVisibility(View.GONE);
            tickImgView.removeAllViews();
            tickProgress.setVisibility(View.GONE);
            tickProgressView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            return;
        }
        tickImgView.setVisibility(View.VISIBLE);
        tickProgress.setVisibility(View.VISIBLE);
        tickProgressView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        tickImgView.removeAllViews();
        // Always shows at least two decimals and at most four. For example, 12.5 becomes "12.50"
        // and 12.34567 becomes "12.3457".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00##");
        tickProgressTv.setText(decimalFormat.format(cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance()) + "%");
        // Only thresholds the truncated advance has reached get a tick. For example, an advance of
        // 63.5 becomes 63, and limits of 30, 60 and 90 produce ticks at 30 and 60. The container
        // is cleared first, so ticks never pile up across selections.
        for (int i = 0; i < cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance_limit().size(); i++) {
            if ((int) cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance() >= cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance_limit().get(i)) {
                View view = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_img_tick, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.tick_img1);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each threshold is treated as a percent of a 220dp track. For example, a limit of
                // 50 on a screen where 220dp is 660px gives a 330px margin.
                params.leftMargin = (int) (DensityUtils.dp2px(getContext(), 220) * (cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance_limit().get(i) * 0.01));
                imageView.setLayoutParams(params);
                tickImgView.addView(view);
            }
        }
        // The advance is scaled down by 100 and passed along with the full limit list, reached or
        // not.
        tickProgress.setTickProgress(cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance() / 100, cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance_limit());
    }

    /**
     * Coin tab version of the tick drawing. It uses two fixed tick images on a 228dp track instead
     * of inflating one view per threshold, and reads the first two limits, one for each image.
     */
    private void updateCashingDetailsNew() {
        if (cashEntity.getYb_extract() == null || cashEntity.getYb_extract().get(selectedIndex) == null) {
            return;
        }
        String title = cashEntity.getYb_extract().get(selectedIndex).getTitle_desc();
        if (!TextUtils.isEmpty(title)) {
            titleViewNew.setText(title);
        }
        tickImgView.setVisibility(View.GONE);
        tickProgress.setVisibility(View.GONE);
        tickProgressView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        if (cashEntity.getYb_extract().get(selectedIndex).getExtract_advance() == 0 || cashEntity.getYb_extract().get(selectedIndex).getExtract_advance_limit() == null || cashEntity.getYb_extract().get(selectedIndex).getExtract_advance_limit().size() == 0) {
            tickImgViewNew.setVisibility(View.GONE);
            tickProgressNew.setVisibility(View.GONE);
            tickProgressViewNew.setVisibility(View.GONE);
            titleViewNew.setVisibility(View.GONE);
            return;
        }
        tickImgViewNew.setVisibility(View.VISIBLE);
        tickProgressNew.setVisibility(View.VISIBLE);
        tickProgressViewNew.setVisibility(View.VISIBLE);
        titleViewNew.setVisibility(View.VISIBLE);
        DecimalFormat decimalFormat = new DecimalFormat("#0.00##");
        tickProgressTvNew.setText(decimalFormat.format(cashEntity.getYb_extract().get(selectedIndex).getExtract_advance()) + "%");
        // The first tick appears only once the truncated advance reaches the first limit;
        // otherwise it is hidden, so it clears any position left from an earlier selection.
        if ((int) cashEntity.getYb_extract().get(selectedIndex).getExtract_advance() >= cashEntity.getYb_extract().get(selectedIndex).getExtract_advance_limit().get(0)) {
            // For example, a limit of 40 with 228dp at 684px places the tick 273px from the left.
            tickImg1Params.leftMargin = (int) (DensityUtils.dp2px(getContext(), 228) * (cashEntity.getYb_extract().get(selectedIndex).getExtract_advance_limit().get(0) * 0.01));
            tickImg1New.setLayoutParams(tickImg1Params);
            tickImg1New.setVisibility(View.VISIBLE);
        }else {
            tickImg1New.setVisibility(View.GONE);
        }
        // The second fixed tick follows the same rule using the second limit.
        if ((int) cashEntity.getYb_extract().get(selectedIndex).getExtract_advance() >= cashEntity.getYb_extract().get(selectedIndex).getExtract_advance_limit().get(1)) {
            tickImg2Params.leftMargin = (int) (DensityUtils.dp2px(getContext(), 228) * (cashEntity.getYb_extract().get(selectedIndex).getExtract_advance_limit().get(1) * 0.01));
            tickImg2New.setLayoutParams(tickImg2Params);
            tickImg2New.setVisibility(View.VISIBLE);
        }else {
            tickImg2New.setVisibility(View.GONE);
        }
        tickProgressNew.setTickProgress(cashEntity.getYb_extract().get(selectedIndex).getExtract_advance() / 100, cashEntity.getYb_extract().get(selectedIndex).getExtract_advance_limit());
    }

    /**
     * Page identifier reported for this screen.
     */
    @Override
    public String getPageName() {
        return "p_user";
    }
}
