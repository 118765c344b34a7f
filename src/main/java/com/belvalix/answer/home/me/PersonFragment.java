/*
 * Drives a personal account screen. It shows cash, level, avatar and ID from the UserInfo
 * singleton, and each time the fragment becomes visible it posts a request for withdrawal options
 * and reward entries. It then lets the user pick an option and start a withdrawal. loadData fills
 * withdrawItems, rewardItems and cashEntity; the two RecyclerView adapters and the progress views
 * read these lists, and selectedIndex links the chosen grid cell to the description, level bar and
 * tick progress. Account changes arrive through UserInfo.AccountListener and refresh requests
 * through EventBus; both are registered when the view is created and removed in onDestroyView.
 * NewbieGuide overlays highlight the grid or reward list and share guideController, except the
 * post-lottery step guide, which uses withdrawGuideController.
 */
package com.belvalix.answer.home.me;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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

import com.app.hubert.guide.model.HighLight;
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
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.HighlightOptions;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.app.hubert.guide.model.GuidePage;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心
 */

public class PersonFragment extends BaseFragment implements UserInfo.AccountListener {
    /**
     * Filled by loadData and handed to RewardAdapter when that adapter is first created; later
     * loads clear and refill this list and then call notifyDataSetChanged instead of creating a
     * new adapter.
     */
    private ArrayList<RewardInfoEntity> rewardItems = new ArrayList<>();
    private TextView cashText;
    private TextView kefuText;
    private RecyclerView cashingGrid;
    private RecyclerView rewardGrid;
    private TextView cashingInfoText;
    private ImageView avatarImage;
    private RelativeLayout levelProgressLayout;
    private ProgressBar levelProgressBar;
    private TextView progressText;
    private View withdrawLayout;
    private TextView levelInfoText;
    private TextView noticeText;
    private TextView levelText;
    private TextView idText;
    private LinearLayout netEmptyLayout;
    private NestedScrollView contentScroll;
    /**
     * Holds the controller of the most recently shown grid, reward or lucky guide; each show
     * replaces it, and the close handlers of those guides remove whichever guide it holds at that
     * moment.
     */
    private Controller guideController;
    /**
     * Kept apart from guideController, so the withdraw step guide opened when a lottery dialog
     * closes has its own controller to remove.
     */
    private Controller withdrawGuideController;
    private View rootView;
    /**
     * Last cash_coupon_balance from the server, 0 when the field is absent; each load also copies
     * it into the static UserInfo.totalValue.
     */
    private double cashCouponBalance = 0;
    /**
     * Set by refresh event code 2; while true, each refreshRewardList shows the reward guide on
     * the first entry. It is cleared when the user opens the lottery from that guide.
     */
    private boolean lotteryPending;
    /**
     * Server flag show_lucky_guide: 1 makes refreshRewardList show the lottery guide on the first
     * reward entry, and any other value skips it.
     */
    private int showLuckyGuide;
    private RelativeLayout tickProgressView;
    private TextView tickProgressText;

    private RelativeLayout.LayoutParams tickLayoutParams2;
    private RewardAdapter rewardAdapter;
    private ImageView tickImage2;
    private TickProgress tickProgress;
    private RelativeLayout.LayoutParams tickLayoutParams;
    private TextView titleText;
    private RelativeLayout tickImgContainer;
    private ImageView tickImage1;

    private Handler handler = new Handler();
    /**
     * Position in withdrawItems of the chosen option; it starts at 0 and changes on item clicks.
     * setupWithdrawList resets it to 0 when a new list is too short, and skips the detail refresh
     * when it is -1.
     */
    private int selectedIndex = 0;
    /**
     * Withdrawal options parsed from extract_cashs, in response order, with entries whose fromJson
     * returns null left out; the grid adapter is built on this list.
     */
    private ArrayList<WithdrawItemData> withdrawItems = new ArrayList<WithdrawItemData>();
    private CashingInfoAdapter cashingAdapter;
    private StaggeredGridLayoutManager cashingLayoutManager;
    private ImageView withdrawGuideImage;
    /**
     * Gson copy of the response data; refreshExtractProgress reads its extract_cashs with the same
     * selectedIndex that is used for withdrawItems.
     */
    private CashEntity cashEntity;
    /**
     * The running pulse on the withdraw guide image, or null when none runs; it is kept so that a
     * new start or a hide can cancel it.
     */
    private AnimatorSet withdrawAnimSet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_personal, container, false);
        // initViews must run first, because it ends with updateUserInfo, which needs the header
        // views found.
        initViews();
        bindClickListeners();
        // Registered here and unregistered in onDestroyView, so refresh events are only handled
        // while this view exists.
        EventBus.getDefault().register(this);
        return rootView;
    }

    private void loadLotteryInfo() {
        AppStateHelper.loadLotteryInfo();
    }

    /**
     * Looks up each view once per created layout and configures the withdrawal grid; the final
     * updateUserInfo call fills the header from the singleton.
     */
    private void initViews() {
        cashText = rootView.findViewById(R.id.tv_my_cash);
        kefuText = rootView.findViewById(R.id.tv_connect_kefu);
        cashingInfoText = rootView.findViewById(R.id.txt_cashing_info);
        withdrawGuideImage = rootView.findViewById(R.id.iv_guide_withdraw);
        noticeText = rootView.findViewById(R.id.txt_cashing_notice);
        levelText = rootView.findViewById(R.id.tv_level);
        idText = rootView.findViewById(R.id.tv_id);

        cashingGrid = rootView.findViewById(R.id.grid_cashing);
        // The grid sits inside the NestedScrollView, so focus and nested scrolling are switched
        // off; the outer scroll view then moves the whole page, and the grid neither scrolls on
        // its own nor takes focus.
        cashingGrid.clearFocus();
        cashingGrid.setFocusable(false);
        cashingGrid.setFocusableInTouchMode(false);
        cashingGrid.setNestedScrollingEnabled(false);

        // Three columns per row.
        cashingLayoutManager = new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL);
        cashingGrid.setLayoutManager(cashingLayoutManager);

        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        contentScroll = rootView.findViewById(R.id.layout_content);
        avatarImage = rootView.findViewById(R.id.img_head);

        levelProgressLayout = rootView.findViewById(R.id.lay_lv_progress);
        levelProgressBar = rootView.findViewById(R.id.lv_progress);
        progressText = rootView.findViewById(R.id.pro_schedule);
        withdrawLayout = rootView.findViewById(R.id.lay_withdraw);
        levelInfoText = rootView.findViewById(R.id.lv_info);
        tickImgContainer = rootView.findViewById(R.id.tick_img_view);
        titleText = rootView.findViewById(R.id.tv_title);
        tickImage1 = rootView.findViewById(R.id.tick_img1);
        tickImage2 = rootView.findViewById(R.id.tick_img2);
        tickProgress = rootView.findViewById(R.id.tickprogress);
        tickProgressView = rootView.findViewById(R.id.tickprogress_view);
        tickProgressText = rootView.findViewById(R.id.tickprogress_tv);
        tickLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tickLayoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        updateUserInfo();
    }

    /**
     * Switches between the content and the no-network placeholder. In the empty state the withdraw
     * layout is hidden too, and tapping the placeholder calls loadData again, which checks
     * visibility and the network before retrying.
     */
    private void showNetEmpty(boolean empty) {
        if (empty) {
            contentScroll.setVisibility(View.GONE);
            netEmptyLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData("");
                }
            });
            withdrawLayout.setVisibility(View.GONE);
        } else {
            contentScroll.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts an endless pulse on the withdraw guide image; passing false does nothing, so stopping
     * always goes through hideWithdrawAnimation.
     */
    private void startWithdrawAnimation(boolean isShow) {
        if (isShow) {
            withdrawGuideImage.setVisibility(View.VISIBLE);
            withdrawGuideImage.setFocusable(false);
            withdrawGuideImage.setFocusableInTouchMode(false);
            // A previous set is cancelled first, so two sets never scale the same view at once.
            if (withdrawAnimSet != null) {
                withdrawAnimSet.cancel();
            }
            AnimatorSet animSet = new AnimatorSet();

            // Each axis goes 1.0 to 1.1 and back within one 500 ms cycle; the repeat count is set
            // on the child animators, which keeps the pair running until cancelled.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(withdrawGuideImage, "scaleX", 1.0f, 1.1f, 1.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(withdrawGuideImage, "scaleY", 1.0f, 1.1f, 1.0f);
            scaleX.setRepeatCount(ValueAnimator.INFINITE);
            scaleY.setRepeatCount(ValueAnimator.INFINITE);
            animSet.setDuration(500);
            animSet.setInterpolator(new DecelerateInterpolator());
            animSet.play(scaleX).with(scaleY);
            // Raised in z-order so the growing image draws over its siblings.
            withdrawGuideImage.bringToFront();
            withdrawAnimSet = animSet;
            animSet.start();
        }
    }

    /**
     * Can be called when nothing runs: a null set is skipped, and the image is only touched when
     * it exists and is visible.
     */
    private void hideWithdrawAnimation() {
        if (withdrawAnimSet != null) {
            withdrawAnimSet.cancel();
            withdrawAnimSet = null;
        }
        if (withdrawGuideImage != null && withdrawGuideImage.getVisibility() == View.VISIBLE) {
            // The animator set is cancelled above, and hiding the view removes it from sight.
            withdrawGuideImage.clearAnimation();
            withdrawGuideImage.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the reward list adapter on the first call and only notifies it later. It then posts
     * the guides: the lottery guide when the server flag asked for it and the list is non-empty,
     * and the reward guide while a code 2 event is pending. Both use the first entry, and when
     * both conditions hold, both are posted.
     */
    private void refreshRewardList() {
        // Looked up on each call; until the first response with reward_info reaches this method,
        // rewardGrid stays null and the guide methods that read it return early.
        rewardGrid = rootView.findViewById(R.id.reward_recyclerview);
        rewardGrid.clearFocus();
        rewardGrid.setFocusable(false);
        rewardGrid.setFocusableInTouchMode(false);
        rewardGrid.setNestedScrollingEnabled(false);
        if (rewardAdapter == null) {
            rewardAdapter = new RewardAdapter(rewardItems, getActivity());
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            rewardGrid.setLayoutManager(manager);
            rewardGrid.setAdapter(rewardAdapter);
        } else {
            rewardAdapter.notifyDataSetChanged();
        }
        if (showLuckyGuide == 1 && rewardItems.size() > 0) {
            showRewardLotteryGuide(rewardItems.get(0));
        }
        if (lotteryPending) {
            if (rewardItems != null && rewardItems.size() > 0) {
                showRewardGuide(rewardItems.get(0));
            }
        }

    }

    /**
     * Reads balance, level, avatar and ID from the UserInfo singleton; it runs once at creation
     * and again on each updateAccountInfo callback.
     */
    private void updateUserInfo() {
        cashText.setText(UserInfo.getInstance().getCashBalance() + "元");
        levelText.setText("Lv." + UserInfo.getInstance().getLevel());
        ImageLoader.load(avatarImage, UserInfo.getInstance().getAvatarImage(), R.drawable.avatar_default);
        idText.setText("ID: " + UserInfo.getInstance().getUserId());
    }

    /**
     * Returns the option at selectedIndex, or null when the index is out of range, -1 or the list
     * is empty, because the exception from get is caught and printed.
     */
    private WithdrawItemData getSelectedWithdrawItem() {
        WithdrawItemData item = null;
        try {
            item = withdrawItems.get(selectedIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    private void bindClickListeners() {
        // Paired with removeAccountListener in onDestroyView.
        UserInfo.getInstance().addAccountListener(this);
        rootView.findViewById(R.id.btn_personal_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeat tap that RateLimiter throttles for this button id is ignored. Settings
                // open only for a logged-in user; anyone else gets the login dialog.
                if (RateLimiter.shouldThrottle(v.getId())) return;
                if (!UserInfo.getInstance().isLoggedIn()) {
                    UpdateDialogs.showWxLoginDialog(getActivity());
                } else {
                    getActivity().startActivity(new Intent(getActivity(), PersonalSettingsActivity.class));
                }
            }
        });
        rootView.findViewById(R.id.btn_cashing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RateLimiter.shouldThrottle(v.getId())) return;
                handleCashing();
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
     * Withdraw button handler. After reporting the click, it checks the selected option for a
     * logged-in, non-tourist user in a fixed order: server rejection dialog, cash below the
     * denomination, missing status, rejection text, already withdrawn. Only after all these checks
     * does it start a withdrawal. Anyone else gets the login dialog.
     */
    private void handleCashing() {
        EventReporter.reportEvent("b_click_cashing_btn", null);
        if (UserInfo.getInstance().isLoggedIn() && !UserInfo.getInstance().isTourist()) {
            EventReporter.reportEvent("u_click_withdraw2_login", null);
        } else {
            EventReporter.reportEvent("u_click_withdraw2_no_login", null);
        }
        if (UserInfo.getInstance().isLoggedIn() && !UserInfo.getInstance().isTourist()) {
            WithdrawItemData data = getSelectedWithdrawItem();
            // With no option selected, the tap does nothing further.
            if (data == null) {
                return;
            } else if (StringUtils.isNotEmpty(data.getReject_desc())
                    && StringUtils.isNotEmpty(data.getReject_flag())) {
                if (data.getReject_flag().equals("login")) {
                    UpdateDialogs.showTixianTipDialog(getContext(), "已满足登录条件", data.getReject_desc(),
                            "当前答题数：", data.getGame_level() + "首");
                } else if (data.getReject_flag().equals("balance")) {
                    // Combined balance: coins divided by 100000, rounded half up to two places,
                    // plus the cash balance. For 123456 coins and 0.50 cash, 1.23456 becomes 1.23
                    // and the text is "1.73元".
                    double goldJinbi = UserInfo.getInstance().getGoldCoinBalance() / 100000f;
                    BigDecimal bigDecimal = new BigDecimal(goldJinbi);
                    BigDecimal bg = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                    String balance = String.format("%.2f元", (bg.doubleValue() + UserInfo.getInstance().getCashBalance()));
                    UpdateDialogs.showTixianTipDialog(getContext(), "获得无门槛提现机会", data.getReject_desc(),
                            "我的账户余额：", balance);
                }

            }
            // With no reject flag, cash below the option's denomination stops here with the server
            // text or the default message; for example, 0.2 cash against a 0.3 option.
            if (StringUtils.isEmpty(data.getReject_flag()) && UserInfo.getInstance().getCashBalance() < (data.getDenomination())) {
                Toast.makeText(BaseApplication.getContext(), !TextUtils.isEmpty(data.getReject_desc()) ? data.getReject_desc() : "余额不足", Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty status with no reject flag is refused with the same toast, and any
            // non-empty reject_desc is refused as a toast in the next branch.
            if (StringUtils.isEmpty(data.getReject_flag()) && TextUtils.isEmpty(data.getStatus())) {
                Toast.makeText(BaseApplication.getContext(), !TextUtils.isEmpty(data.getReject_desc()) ? data.getReject_desc() : "余额不足", Toast.LENGTH_SHORT).show();
                return;
            } else if (!TextUtils.isEmpty(data.getReject_desc())) {
                Toast.makeText(BaseApplication.getContext(), data.getReject_desc(), Toast.LENGTH_SHORT).show();
                return;
            } else {
                // From here on, the option has no rejection text; the pulse stops before the
                // status check, so it also stops for an option already withdrawn.
                hideWithdrawAnimation();
                // A status of "-2" gets the withdrawn toast, and nothing is requested.
                if ("-2".equals(data.getStatus())) {
                    Toast.makeText(BaseApplication.getContext(), "已提现", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Denominations above 1 open WxWithdrawActivity with the option's fields; 1 or
                // less is requested directly through WithdrawUtils. So 0.3 goes straight to the
                // request and 5 opens the activity. The last argument is true whenever
                // selectedIndex is not -1.
                if (data.getDenomination() > 1) {
                    UserInfo.getInstance().setExtractCashType(data.getExtract_type());
                    WxWithdrawActivity.startWithDrawActivity(getActivity(), data.getDenomination(), "personal",
                            data.getType(), data.getWithdraw_tips(), data.getMutable_fields(),
                            data.getNeed_fields(),
                            data.getReject_desc(),
                            data.getClause(), data.getClause_url(), data.getExtract_id(), selectedIndex != -1);
                } else {
                    UserInfo.getInstance().setExtractCashType(data.getExtract_type());
                    WithdrawUtils.requestWithdraw(getActivity(),
                            data.getDenomination(),
                            data.getBox_tx_type(),
                            data.getExtract_type(),
                            data.getExtract_id());
                }


            }
        } else {
            UpdateDialogs.showWxLoginDialog(getActivity());
        }
    }

    /**
     * Loading is driven by visibility. Each time the fragment becomes visible, it reloads data,
     * checks whether the coins are enough for the cash dialog and loads lottery info. When hidden,
     * it stops the pulse. initImmersionBar runs in both cases but only acts while visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.d("PersonFragment", "onResume >>like_music_rule " + AppConfig.likeMusicRule + "");
            loadData("");
            checkCashReady();
            loadLotteryInfo();
        } else {
            hideWithdrawAnimation();
        }
        initImmersionBar();
    }

    /**
     * Shows the balance-to-cash dialog when the coins reach cashExchangeCoin or more. If the
     * balance is an integer type, the coins are first cut to a multiple of 1000: 12345 becomes
     * 12000, which against 10000 gives 1.2 and shows the dialog.
     */
    private void checkCashReady() {
        if ((double) ((UserInfo.getInstance().getGoldCoinBalance() / 1000) * 1000) / UserInfo.getInstance().cashExchangeCoin >= 1) {
            UpdateDialogs.showBalanceGoCashDialog(getActivity());
        }
    }

    @Override
    public void onResume() {
        // Reapplied on resume as well, since returning to the screen does not go through
        // setUserVisibleHint.
        super.onResume();
        initImmersionBar();
        Logger.d("PersonFragment", "onResume >>like_music_rule " + AppConfig.likeMusicRule + "");
    }

    /**
     * Undoes what onCreateView and bindClickListeners set up: it removes the account listener and
     * the EventBus subscription, cancels the pulse and drops pending handler messages, so these
     * sources stop calling into the destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UserInfo.getInstance().removeAccountListener(this);
        EventBus.getDefault().unregister(this);
        hideWithdrawAnimation();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Refresh events arrive on the main thread. Code 0 reloads, 1 shows the lucky guide with the
     * event value as text, and 2 marks the reward guide as pending for later refreshRewardList
     * calls. Code 3 shows the withdraw guide and the lucky guide with event.msg, and 4 shows only
     * that lucky guide. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        switch (event.code) {
            case 0:
                loadData("");
                break;
            case 1:
                // String concatenation turns the value into text before it is formatted into the
                // tip.
                String val = "" + event.vaule;
                showLuckyGuide(val);
                break;
            case 2:
                lotteryPending = true;
                break;
            case 3:
                showWithdrawGuide();
                // falls through: the message guide is shown as well
            case 4:
                showLuckyGuide(event.msg);
                break;
        }
    }

    /**
     * Highlights the whole withdrawal grid, with 300 formatted into tips_withdraw_big and the
     * combined balance shown. It shares the label grid_view_guide_2 with showPassLevelGuide and
     * uses alwaysShow(false), so NewbieGuide skips the label once it has been shown. Removing the
     * guide reports an event and opens the answer page.
     */
    private void showWithdrawGuide() {
        if (cashingGrid == null) {
            return;
        }
        // Posted to the grid's queue, so the guide is built after pending layout, when the grid
        // has a size to highlight.
        cashingGrid.post(new Runnable() {
            @Override
            public void run() {
                // Tapping the highlight and tapping the guide button both close the guide through
                // guideController.
                HighlightOptions options = new HighlightOptions.Builder()
                        .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (guideController != null) {
                            guideController.remove();
                        }
                    }
                }).build();

                GuidePage page =
                        GuidePage.newInstance()
                                .addHighLightWithOptions(cashingGrid, HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dp2px(getActivity(), 8), 0, options)
                                .setEverywhereCancelable(true)
                                .setLayoutRes(R.layout.view_guide_person_withdraw_big, new int[0])
                                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                    @Override
                                    public void onLayoutInflated(View view, final Controller controller) {
                                        ImageView answerBtn = view.findViewById(R.id.tv_answer_right_btn);
                                        TextView nextLevelText = view.findViewById(R.id.tv_guide_next_level);

                                        String tip = String.format(getResources().getString(R.string.tips_withdraw_big), "" + 300);
                                        nextLevelText.setText(tip);
                                        double goldJinbi = 0;
                                        BigDecimal bigDecimal;
                                        goldJinbi = UserInfo.getInstance().getGoldCoinBalance() / 100000f;
                                        bigDecimal = new BigDecimal(goldJinbi);
                                        BigDecimal bg = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                                        TextView balanceTxt = (TextView) view.findViewById(R.id.tv_total_money);
                                        balanceTxt.setText(String.format("%.2f元", (bg.doubleValue() + UserInfo.getInstance().getCashBalance())));

                                        answerBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (guideController != null) {
                                                    guideController.remove();
                                                }
                                            }
                                        });
                                    }
                                });

                // Assigned after the page is built; the click handlers above run later and find
                // this guide in guideController.
                guideController = NewbieGuide
                        .with(getActivity())
                        .setLabel("grid_view_guide_2")
                        .alwaysShow(false)
                        .addGuidePage(page)
                        .setOnGuideChangedListener(new OnGuideChangedListener() {
                            @Override
                            public void onShowed(Controller controller) {
                            }

                            @Override
                            public void onRemoved(Controller controller) {
                                EventReporter.reportEvent("u_click_continue_guess_2", null);
                                AnswerPageRouter.openPage("key_answer_page");
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Same kind of guide for one grid cell: the layout manager's child at the given position is
     * highlighted twice, once with rounded options and once plainly. getChildAt counts attached
     * children, so the position refers to laid-out cells rather than adapter positions.
     */
    private void showPassLevelGuide(final int position) {
        if (cashingGrid == null) {
            return;
        }
        cashingGrid.post(new Runnable() {
            @Override
            public void run() {
                EventReporter.reportEvent("b_pass_level_guide", null);
                HighlightOptions options = new HighlightOptions.Builder()
                        .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (guideController != null) {
                            guideController.remove();
                        }
                    }
                }).build();

                GuidePage page =
                        GuidePage.newInstance()
                                .addHighLightWithOptions(cashingLayoutManager.getChildAt(position), HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dp2px(getActivity(), 8), 0, options)
                                .addHighLight(cashingLayoutManager.getChildAt(position))
                                .setEverywhereCancelable(true)
                                .setLayoutRes(R.layout.view_guide_person_withdraw_big2, new int[0])
                                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                    @Override
                                    public void onLayoutInflated(View view, final Controller controller) {
                                        ImageView answerBtn = view.findViewById(R.id.tv_answer_right_btn);
                                        double goldJinbi = 0;
                                        BigDecimal bigDecimal;
                                        goldJinbi = UserInfo.getInstance().getGoldCoinBalance() / 100000f;
                                        bigDecimal = new BigDecimal(goldJinbi);
                                        BigDecimal bg = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                                        TextView balanceTxt = (TextView) view.findViewById(R.id.tv_total_money);
                                        balanceTxt.setText(String.format("%.2f元", (bg.doubleValue() + UserInfo.getInstance().getCashBalance())));
                                        answerBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (guideController != null) {
                                                    guideController.remove();
                                                }
                                            }
                                        });
                                    }
                                });

                guideController = NewbieGuide
                        .with(getActivity())
                        .setLabel("grid_view_guide_2")
                        .alwaysShow(false)
                        .addGuidePage(page)
                        .setOnGuideChangedListener(new OnGuideChangedListener() {
                            @Override
                            public void onShowed(Controller controller) {
                            }

                            @Override
                            public void onRemoved(Controller controller) {
                                EventReporter.reportEvent("u_click_continue_guess_3", null);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Highlights the first attached child of the reward list, with text formatted into
     * tips_withdraw beside the combined balance. With alwaysShow(true) it appears on every call,
     * and removing it reports an event and opens the answer page.
     */
    private void showLuckyGuide(final String text) {
        if (rewardGrid == null) {
            return;
        }
        rewardGrid.post(new Runnable() {
            @Override
            public void run() {
                guideController = NewbieGuide
                        .with(getActivity())
                        .setLabel("grid_view_guide")
                        .alwaysShow(true)
                        .addGuidePage(GuidePage.newInstance().addHighLight(rewardGrid.getChildAt(0))
                                .setEverywhereCancelable(true)
                                .setLayoutRes(R.layout.view_guide_person_withdraw, new int[0])
                                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                    @Override
                                    public void onLayoutInflated(View view, final Controller controller) {
                                        TextView answerBtn = view.findViewById(R.id.tv_answer_right_btn);
                                        TextView nextLevelText = view.findViewById(R.id.tv_guide_next_level);
                                        String tip = String.format(getResources().getString(R.string.tips_withdraw), "" + text);
                                        nextLevelText.setText(tip);
                                        TextView balanceTxt = view.findViewById(R.id.tv_total_money);
                                        double goldJinbi = UserInfo.getInstance().getGoldCoinBalance() / 100000f;
                                        BigDecimal bigDecimal = new BigDecimal(goldJinbi);
                                        BigDecimal bg = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                                        balanceTxt.setText(String.format("%.2f元", (bg.doubleValue() + UserInfo.getInstance().getCashBalance())));
                                    }
                                }))
                        .setOnGuideChangedListener(new OnGuideChangedListener() {
                            @Override
                            public void onShowed(Controller controller) {
                            }

                            @Override
                            public void onRemoved(Controller controller) {
                                EventReporter.reportEvent("u_click_continue_guess", null);
                                AnswerPageRouter.openPage("key_answer_page");
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Status bar styling applies only while this fragment is the visible page, so a hidden
     * fragment does not override it.
     */
    @Override
    public void initImmersionBar() {
        if (getUserVisibleHint()) {
            ImmersionBar.with(this).statusBarDarkFont(true).init();
        }
    }

    /**
     * Account state changes reload the page, but loadData drops the call while the fragment is
     * hidden.
     */
    @Override
    public void accountStateChange() {
        loadData("");
    }

    /**
     * Profile changes only redraw the header fields, without a network request.
     */
    @Override
    public void updateAccountInfo() {
        updateUserInfo();
    }

    /**
     * Fetches withdrawal options and reward entries. It does nothing while hidden and shows the
     * no-network placeholder when offline; otherwise it posts yid and is_extract. Each caller in
     * this file passes an empty string.
     */
    private void loadData(String isExtractSuccess) {
        if (!getUserVisibleHint()) {
            return;
        }
        if (!NetworkUtils2.isNetworkConnected(getActivity())) {
            showNetEmpty(true);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("yid", UserInfo.getInstance().getYid());
        params.put("is_extract", isExtractSuccess);
        PostRequest postRequest = RetrofitHttpManager.post("https://api.answer.example/behaviors/extract_cash_denomination");
        postRequest.params(params).execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object response) {
                String result = (String) response;
                Logger.d("PersonFragment", "refreshData onSuccess result=" + result);
                // Reward entries are cleared before parsing, so the list stays empty when parsing
                // fails or the response has no reward_info.
                rewardItems.clear();
                if (rewardAdapter != null) {
                    rewardAdapter.notifyDataSetChanged();
                }
                try {
                    // The placeholder is hidden first; an exception below, such as from a missing
                    // data object or extract_cashs array, brings it back through the catch.
                    showNetEmpty(false);
                    JSONObject resultObject = new JSONObject(result);
                    int code = resultObject.optInt("code");
                    if (code == 1) {
                        // The data object is read twice: Gson fills cashEntity for the tick
                        // progress, and the JSON tree feeds the lists, the notice and the flags.
                        cashEntity = GsonUtils.getGson().fromJson(resultObject.optString("data"), CashEntity.class);
                        JSONObject json = resultObject.getJSONObject("data");
                        JSONArray extractCashs = json.getJSONArray("extract_cashs");
                        JSONArray rewardInfo = json.optJSONArray("reward_info");
                        String checkCodeDesc = json.optString("check_code_desc");
                        String notice = json.optString("notice");
                        // Optional fields fall back to defaults: show_lucky_guide to 0 and
                        // cash_coupon_balance to 0.
                        showLuckyGuide = json.optInt("show_lucky_guide", 0);
                        cashCouponBalance = json.optDouble("cash_coupon_balance", 0);
                        UserInfo.totalValue = cashCouponBalance;
                        noticeText.setText(Html.fromHtml(notice));
                        int len = extractCashs.length();
                        withdrawItems.clear();
                        for (int i = 0; i < len; i++) {
                            JSONObject cashItem = extractCashs.getJSONObject(i);
                            WithdrawItemData dataItem = new WithdrawItemData().fromJson(cashItem);
                            if (dataItem != null) {
                                withdrawItems.add(dataItem);
                            }
                        }
                        // setupWithdrawList runs only for a non-empty list; an empty extract_cashs
                        // leaves the detail views as they were.
                        if (withdrawItems.size() > 0) {
                            setupWithdrawList();
                        }
                        showNoticeText(checkCodeDesc);
                        // Entries are added only when reward_info is present, and only then do
                        // refreshRewardList and its guides run.
                        if (rewardInfo != null) {
                            for (int i = 0; i < rewardInfo.length(); i++) {
                                JSONObject rewardJson = rewardInfo.optJSONObject(i);
                                RewardInfoEntity entity = new RewardInfoEntity().formJson(rewardJson);
                                rewardItems.add(entity);
                            }
                            refreshRewardList();
                        }
                    } else {
                        // Any code other than 1 replaces the cash text with dashes and keeps the
                        // content visible.
                        showEmptyCash();
                    }
                } catch (Exception e) {
                    Logger.d("PersonFragment", e.getMessage());
                    showNetEmpty(true);
                }

            }

            @Override
            public void onError(ApiException e) {
                // A failed request shows the placeholder, and tapping it retries.
                showNetEmpty(true);
                Logger.d("PersonFragment", "refreshData onError e=" + e.getMessage());
            }
        });
    }

    private void showEmptyCash() {
        if (cashText == null) {
            return;
        }
        cashText.setText("----");
    }

    /**
     * Shows the check code text followed by a clickable customer-service phrase, or hides the view
     * when the text is null or empty.
     */
    private void showNoticeText(String checkCodeDesc) {
        if (!TextUtils.isEmpty(checkCodeDesc)) {
            kefuText.setVisibility(View.VISIBLE);
            SpannableString content = new SpannableString(checkCodeDesc + "请您");
            SpannableString content1 = new SpannableString("联系客服");
            SpannableString content2 = new SpannableString("解决");
            // Only the middle piece carries the span, so only that phrase opens customer service;
            // updateDrawState colors it and removes the default link underline.
            content1.setSpan(new ClickableSpan() {
                public void onClick(View view) {
                    Logger.d("tomge", "close openPop");
                    CustomerServiceHelper.startCustomerService(CustomerServiceHelper.appKey);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#2A6CFE"));
                    ds.setUnderlineText(false);
                }
            }, 0, content1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Cleared before appending, so repeated loads do not stack the text.
            kefuText.setText("");
            kefuText.append(content);
            kefuText.append(content1);
            kefuText.append(content2);
            // Without LinkMovementMethod, the TextView would not pass taps on to the
            // ClickableSpan.
            kefuText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            kefuText.setVisibility(View.GONE);
        }
    }

    /**
     * Binds withdrawItems to the grid and refreshes the detail views for selectedIndex. The
     * adapter is created on the first call and only notified after that, while the click listener
     * is set again on every call.
     */
    private void setupWithdrawList() {

        if (cashingAdapter == null) {
            cashingAdapter = new CashingInfoAdapter(getActivity(), withdrawItems);
            cashingGrid.setAdapter(cashingAdapter);
        } else {
            cashingAdapter.notifyDataSetChanged();
        }

        cashingAdapter.setOnItemClickListener(new CashingInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // A click moves the selection and redraws the description, the adapter highlight,
                // the level bar and the tick progress for that item.
                WithdrawItemData item = withdrawItems.get(index);
                selectedIndex = index;
                setDescText(item.getDesc());
                cashingAdapter.setSelectedPosition(selectedIndex);
                updateLevelProgress(withdrawItems.get(index));
                refreshExtractProgress();

                // The pulse runs only for the first option when its denomination equals 0.3, its
                // status is not "-2" and it has no reject text; every other click stops it.
                if (index == 0 && item.getDenomination() == 0.3) {
                    if (!"-2".equals(item.getStatus())
                            && TextUtils.isEmpty(item.getReject_desc())) {
                        startWithdrawAnimation(true);
                    } else {
                        hideWithdrawAnimation();
                    }
                } else {
                    hideWithdrawAnimation();
                }
                // Indices 1 to 4 report one fixed event each; index 0 and any higher index report
                // nothing.
                switch (index) {
                    case 1:
                        EventReporter.reportEvent("b_show_withdraw_info_300", null);
                        break;
                    case 2:
                        EventReporter.reportEvent("b_show_withdraw_info_500", null);
                        break;
                    case 3:
                        EventReporter.reportEvent("b_show_withdraw_info_1000", null);
                        break;
                    case 4:
                        EventReporter.reportEvent("b_show_withdraw_info_2000", null);
                        break;
                }
            }
        });
        // With no items or no selection, the detail views are left unchanged.
        if (withdrawItems == null || withdrawItems.size() == 0 || selectedIndex == -1) {
            return;
        }
        // A new list shorter than the old one would leave selectedIndex past the end, so the
        // selection falls back to the first option; index 4 with a three-item list becomes 0.
        if (withdrawItems.size() <= selectedIndex) {
            selectedIndex = 0;
        }
        setDescText(withdrawItems.get(selectedIndex).getDesc());
        updateLevelProgress(withdrawItems.get(selectedIndex));
        refreshExtractProgress();
    }


    /**
     * Guide for a pending lottery: it highlights the first reward entry and cannot be dismissed by
     * tapping outside. Tapping the highlight or the guide layout does the same thing. A logged-in,
     * non-tourist user clears lotteryPending, closes the guide and opens a LotteryDialog whose
     * dismissal leads to showWithdrawGuideStep. Others get the login dialog, and the guide stays.
     */
    private void showRewardGuide(final RewardInfoEntity entity) {
        if (rewardGrid == null || entity == null) {
            return;
        }
        EventReporter.reportEvent("u_click_reward_show", null);
        rewardGrid.post(new Runnable() {
            @Override
            public void run() {
                HighlightOptions options = new HighlightOptions.Builder()
                        .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventReporter.reportEvent("u_click_reward_tx", null);
                        // The click event is reported before the throttle check, so throttled taps
                        // are still counted.
                        if (RateLimiter.shouldThrottle()) return;
                        if (!UserInfo.getInstance().isLoggedIn() || UserInfo.getInstance().isTourist()) {
                            UpdateDialogs.showWxLoginDialog(getActivity());
                        } else {
                            lotteryPending = false;
                            guideController.remove();
                            EventReporter.reportEvent("u_click_chou_jiang_me", null);
                            // The dialog receives progress minus second_progress, times 1000, so
                            // progress 5 and second_progress 3 give 2000; it also receives the
                            // entry's level.
                            LotteryDialog dialog = new LotteryDialog(getActivity(), true, (entity.getProgress() - entity.getSecond_progress()) * 1000, entity.getLevel(), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    showWithdrawGuideStep();
                                }
                            });
                            dialog.show();
                        }
                    }
                }).build();

                GuidePage page =
                        GuidePage.newInstance()
                                .addHighLightWithOptions(rewardGrid.getChildAt(0), HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dp2px(getActivity(), 8), 0, options)
                                .setEverywhereCancelable(false)
                                .setLayoutRes(R.layout.view_lottery_person_withdraw, new int[0])
                                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                    @Override
                                    public void onLayoutInflated(View view, final Controller controller) {
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                EventReporter.reportEvent("u_click_reward_tx", null);
                                                if (RateLimiter.shouldThrottle()) return;
                                                if (!UserInfo.getInstance().isLoggedIn() || UserInfo.getInstance().isTourist()) {
                                                    UpdateDialogs.showWxLoginDialog(getActivity());
                                                } else {
                                                    EventReporter.reportEvent("u_click_chou_jiang_me", null);
                                                    lotteryPending = false;
                                                    guideController.remove();
                                                    LotteryDialog dialog = new LotteryDialog(getActivity(), true, (entity.getProgress() - entity.getSecond_progress()) * 1000, entity.getLevel(), new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                            showWithdrawGuideStep();
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                            }
                                        });
                                    }
                                });

                guideController = NewbieGuide
                        .with(getActivity())
                        .setLabel("reward_view_guide")
                        .alwaysShow(true)
                        .addGuidePage(page)
                        .show();
            }
        });

    }

    /**
     * Guide for the server's show_lucky_guide flag: it tints the page with guide_bg, highlights
     * the first reward entry and shows a fixed message with "20" styled at 12sp. Unlike
     * showRewardGuide, it closes itself before the login check and leaves lotteryPending as it is.
     * Its dialog does nothing on dismiss, and alwaysShow(false) lets NewbieGuide skip the
     * reward_guide label once shown.
     */
    private void showRewardLotteryGuide(final RewardInfoEntity entity) {
        if (rewardGrid == null || entity == null) {
            return;
        }
        EventReporter.reportEvent("u_click_reward_show", null);
        rewardGrid.post(new Runnable() {
            @Override
            public void run() {
                HighlightOptions options = new HighlightOptions.Builder()
                        .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventReporter.reportEvent("u_click_reward_tx", null);
                        if (RateLimiter.shouldThrottle()) return;
                        guideController.remove();
                        if (!UserInfo.getInstance().isLoggedIn() || UserInfo.getInstance().isTourist()) {
                            UpdateDialogs.showWxLoginDialog(getActivity());
                        } else {
                            EventReporter.reportEvent("u_click_chou_jiang_me", null);
                            LotteryDialog dialog = new LotteryDialog(getActivity(), true, (entity.getProgress() - entity.getSecond_progress()) * 1000, entity.getLevel(), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            });
                            dialog.show();
                        }
                    }
                }).build();

                GuidePage page =
                        GuidePage.newInstance()
                                .setBackgroundColor(getActivity().getResources().getColor(R.color.guide_bg))
                                .addHighLightWithOptions(rewardGrid.getChildAt(0), HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dp2px(getActivity(), 8), 0, options)
                                .setEverywhereCancelable(false)
                                .setLayoutRes(R.layout.view_person_lottery_guide, new int[0])
                                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                    @Override
                                    public void onLayoutInflated(View view, final Controller controller) {
                                        TextView infoText = view.findViewById(R.id.tv_info);
                                        ArrayList<SpanTextHelper.SpanItem> spanItems = new ArrayList<>();
                                        spanItems.add(new SpanTextHelper.SpanItem("20", DensityUtils.sp2px(getActivity(), 12), Color.parseColor("#FA6400"), true));
                                        SpannableStringBuilder spannable = SpanTextHelper.buildSpannable(getActivity(), "恭喜答对20道题\n快去抽取提现吧~", spanItems);
                                        infoText.setText(spannable);
                                    }
                                });

                guideController = NewbieGuide
                        .with(getActivity())
                        .setLabel("reward_guide")
                        .alwaysShow(false)
                        .addGuidePage(page)
                        .show();
            }
        });

    }

    /**
     * Step shown after a lottery dialog closes: it highlights the selected withdrawal layout, with
     * needLevel formatted into guide_withdraw_tips and the combined balance. It uses
     * withdrawGuideController, so it does not replace guideController. When removed, it reports an
     * event and, unless throttled, posts a MessageEvent with code 2 and the answer page key on
     * EventBus.
     */
    private void showWithdrawGuideStep() {
        if (cashingGrid == null || withdrawItems == null) {
            return;
        }
        EventReporter.reportEvent("u_withdraw_show", null);
        cashingGrid.post(new Runnable() {
            @Override
            public void run() {
                HighlightOptions options = new HighlightOptions.Builder()
                        .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (withdrawGuideController != null) {
                            withdrawGuideController.remove();
                        }
                    }
                }).build();

                GuidePage page =
                        GuidePage.newInstance()
                                .addHighLightWithOptions(rootView.findViewById(R.id.layout_withdraw_selected), options)
                                .setEverywhereCancelable(true)
                                .setLayoutRes(R.layout.withdraw_person_guide, new int[0])
                                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                    @Override
                                    public void onLayoutInflated(View view, final Controller controller) {
                                        TextView nextLevelText = view.findViewById(R.id.tv_guide_next_level);
                                        String tip = String.format(getResources().getString(R.string.guide_withdraw_tips), AppConfig.needLevel);
                                        // The larger styling is applied only when the formatted
                                        // tip contains the needLevel number; a template without it
                                        // is shown plain.
                                        if (tip.contains("" + AppConfig.needLevel)) {
                                            ArrayList<SpanTextHelper.SpanItem> spanItems = new ArrayList<>();
                                            spanItems.add(new SpanTextHelper.SpanItem(AppConfig.needLevel + "", DensityUtils.sp2px(getActivity(), 20), Color.parseColor("#FA6400"), true));
                                            SpannableStringBuilder spannableStringBuilder = SpanTextHelper.buildSpannable(getActivity(), tip, spanItems);
                                            nextLevelText.setText(spannableStringBuilder);
                                        } else {
                                            nextLevelText.setText(tip);
                                        }
                                        double goldJinbi = 0;
                                        BigDecimal bigDecimal;
                                        goldJinbi = UserInfo.getInstance().getGoldCoinBalance() / 100000f;
                                        bigDecimal = new BigDecimal(goldJinbi);
                                        BigDecimal bg = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                                        TextView balanceTxt = (TextView) view.findViewById(R.id.tv_total_money);
                                        balanceTxt.setText(String.format("%.2f元", (bg.doubleValue() + UserInfo.getInstance().getCashBalance())));
                                        view.findViewById(R.id.tv_answer_right_btn).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (withdrawGuideController != null) {
                                                    withdrawGuideController.remove();
                                                }
                                            }
                                        });
                                    }
                                });

                // Assigned after the page is built; the close handlers above read this field when
                // tapped.
                withdrawGuideController = NewbieGuide
                        .with(getActivity())
                        .setLabel("withdraw_view_guide")
                        .alwaysShow(true)
                        .setOnGuideChangedListener(new OnGuideChangedListener() {
                            @Override
                            public void onShowed(Controller controller) {

                            }

                            @Override
                            public void onRemoved(Controller controller) {
                                EventReporter.reportEvent("u_withdraw_click", null);
                                if (RateLimiter.shouldThrottle()) return;
                                EventBus.getDefault().post(new MessageEvent(2, "key_answer_page"));
                            }
                        })
                        .addGuidePage(page)
                        .show();
            }
        });

    }

    /**
     * Hides the description line for a null or empty description; otherwise it renders the text as
     * HTML.
     */
    private void setDescText(String desc) {
        if (TextUtils.isEmpty(desc)) {
            cashingInfoText.setVisibility(View.GONE);
        } else {
            cashingInfoText.setVisibility(View.VISIBLE);
            cashingInfoText.setText(Html.fromHtml(desc));
        }

    }

    /**
     * Hides the level bar when level_desc is null or empty. Otherwise the bar uses a 0 to 100
     * scale fed with the advance cut to an int, while the text keeps the raw value: 45.8 gives a
     * bar at 45 and the text "45.8%".
     */
    private void updateLevelProgress(WithdrawItemData item) {
        if (item.getLevel_desc() == null || item.getLevel_desc().equals("")) {
            levelProgressLayout.setVisibility(View.GONE);
        } else {
            levelProgressLayout.setVisibility(View.VISIBLE);
            levelProgressBar.setMax(100);
            double advance = item.getCurrent_advance();
            int value = new Double(advance).intValue();
            levelProgressBar.setProgress(value);
            progressText.setText(advance + "%");
            levelInfoText.setText(Html.fromHtml(item.getLevel_desc()));
        }
    }

    /**
     * Draws the tick progress for the selected option from cashEntity: the title, the percentage
     * text, one tick image per reached threshold and the TickProgress bar. A zero advance or a
     * null or empty threshold list hides all of these, title included.
     */
    private void refreshExtractProgress() {
        if (cashEntity.getExtract_cashs() != null && cashEntity.getExtract_cashs().get(selectedIndex) != null) {

            String title = cashEntity.getExtract_cashs().get(selectedIndex).getTitle_desc();
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            }

            if (cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance() == 0 ||
                    cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance_limit() == null || cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance_limit().size() == 0) {
                tickImgContainer.setVisibility(View.GONE);
                tickImgContainer.removeAllViews();
                tickProgress.setVisibility(View.GONE);
                tickProgressView.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
            } else {
                tickImgContainer.setVisibility(View.VISIBLE);
                tickProgress.setVisibility(View.VISIBLE);
                tickProgressView.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                // Old ticks are removed before new ones are added, so switching options drops the
                // ticks of the previous one.
                tickImgContainer.removeAllViews();
                DecimalFormat decimalFormat = new DecimalFormat("#0.00##");//格式化小数，不足的补0
                // For example, 62.5 shows as "62.50%" and 3.14159 as "3.1416%".
                tickProgressText.setText(decimalFormat.format(cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance()) + "%");
                for (int i = 0; i < cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance_limit().size(); i++) {
                    // A threshold counts as reached when the advance, cut to an int, is at least
                    // that threshold: 62.5 against 30, 60 and 90 gives ticks at 30 and 60.
                    if ((int) cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance() >= cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance_limit().get(i)) {
                        View tickView2 = LayoutInflater.from(getContext()).inflate(R.layout.layout_img_tick, null);
                        ImageView img = tickView2.findViewById(R.id.tick_img1);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Each tick sits along a 220dp track at the threshold's percentage: a
                        // threshold of 50 puts it at half of 220dp, in pixels.
                        params.leftMargin = (int) (DensityUtils.dp2px(getContext(), 220) * ((double) cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance_limit().get(i).intValue() * 0.01));
                        img.setLayoutParams(params);
                        tickImgContainer.addView(tickView2);
                    }
                }
                // The bar takes the advance as a fraction, so 62.5 becomes 0.625, together with
                // the full threshold list.
                tickProgress.setTickProgress((float) cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance() / 100, cashEntity.getExtract_cashs().get(selectedIndex).getExtract_advance_limit());
            }
        }
    }

    /**
     * 页面标识
     */
    @Override
    public String getPageId() {
        return "p_user";
    }
}
