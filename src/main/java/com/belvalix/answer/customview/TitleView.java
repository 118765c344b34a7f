/*
 * Title bar that shows the cash balance from the UserInfo singleton, a pulsing reward-entry icon
 * and an optional withdraw tip. It registers itself as an account listener when built and
 * unregisters when detached; each account update runs refreshCoinText and refreshLuckButton, which
 * read UserInfo and AppConfig and set text, visibility and the icon animation. Taps on the entry
 * icon, withdraw icon or tip show a login dialog to logged-out users and otherwise call
 * setCurrentItem on the host HomeActivity. Tapping the tip also sets a flag that keeps
 * refreshCoinText from showing it again until a delayed handler message clears the flag.
 */
package com.belvalix.answer.customview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.box.R;
import com.belvalix.answer.home.HomeActivity;
import com.belvalix.answer.home.answer.entity.LuckListEntry;

import ad.waterfall.UserInfo;
import ad.waterfall.AppConfig;
import ad.waterfall.UpdateDialogs;
import ad.waterfall.EventReporter;
import ad.waterfall.Logger;
import ad.waterfall.StringUtils;
import ad.waterfall.TongdunInfoCallBack;

import java.text.DecimalFormat;
import java.util.Objects;

//自定义标题栏组件
public class TitleView extends RelativeLayout implements View.OnClickListener, UserInfo.AccountListener {

    /**
     * Set only when the view's context is a HomeActivity; otherwise it stays null and clicks that
     * pass the login check do nothing further.
     */
    private HomeActivity homeActivity;
    private ImageView toGetMoneyIcon;  //领取红包入口
    private RelativeLayout leftNoGoldLayout;   //左侧现金区域
    private RelativeLayout tipPopView;    //提现提示

    private TextView cashText;    //现金余额
    private ImageView withdrawIcon;     //提现
    private String coinText = "0";
    private boolean showTips = false;
    private TextView tipsText;   //提示信息


    private AnimatorSet scaleAnimatorSet;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    /**
     * True after the user taps the tip; while it is set refreshCoinText leaves the tip hidden, and
     * handler message 3 clears it.
     */
    private boolean tipDismissed = false;
    private Context context;

    public TitleView(Context context) {
        this(context, null);
    }

    /**
     * Reads the titleStr styleable's showTips as the flag that allows the withdraw tip; it
     * defaults to false, so a view without the attribute never shows the tip.
     */
    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.titleStr);
        showTips = ta.getBoolean(R.styleable.titleStr_showTips, false);
        this.context = context;
        initViews();
        // Both refresh calls come after initViews because they write to the inflated views and
        // start the animator built there.
        refreshCoinText();
        refreshLuckButton();
        UserInfo.getInstance().addAccountListener(this);

        // A status of 1 hides the bar with INVISIBLE, so it still takes up its layout space.
        if (AppConfig.status == 1) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化标题栏控件和领取按钮的缩放动画
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.title_view, this);
        toGetMoneyIcon = findViewById(R.id.to_get_money);

        leftNoGoldLayout = findViewById(R.id.title_left_no_gold);
        cashText = findViewById(R.id.cash_tv);

        withdrawIcon = findViewById(R.id.img_withdraw);
        withdrawIcon.setOnClickListener(this);

        leftNoGoldLayout.setVisibility(VISIBLE);

        tipPopView = findViewById(R.id.title_tip_pop_view);
        tipsText = findViewById(R.id.tips_title_normal);

        tipPopView.setOnClickListener(this);

        if (getContext() instanceof HomeActivity) {
            homeActivity = (HomeActivity) getContext();
        }
        toGetMoneyIcon.setOnClickListener(this);

        // Both scale animators repeat forever, so the set never ends on its own;
        // refreshLuckButton pauses it when the entry is hidden.
        scaleAnimatorSet = new AnimatorSet();
        scaleXAnimator = ObjectAnimator.ofFloat(toGetMoneyIcon, "scaleX", 1f, 1.15f, 1f);
        scaleYAnimator = ObjectAnimator.ofFloat(toGetMoneyIcon, "scaleY", 1f, 1.15f, 1f);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);

        scaleAnimatorSet.setDuration(500);
        scaleAnimatorSet.setInterpolator(new DecelerateInterpolator());
        scaleAnimatorSet.play(scaleXAnimator).with(scaleYAnimator);
    }

    /**
     * 更新金额和提现提示
     */
    public void refreshCoinText() {

        // Balances above 10000 are shown in units of ten thousand, e.g. 25000 becomes "2.50万元"; a
        // balance of exactly 10000 still takes the plain branch.
        if (UserInfo.getInstance().getCashBalance() > 10000) {
            coinText = formatWan((float) UserInfo.getInstance().getCashBalance()) + "元";
        } else {
            coinText = UserInfo.getInstance().getCashBalance() + "元";
        }

        // The tip is shown only when this view allows tips, UserInfo has non-empty tip text, the
        // user has not dismissed it, and AppConfig.ybFlag equals "d"; the tip text is parsed as
        // HTML.
        if (showTips && StringUtils.isNotEmpty(UserInfo.getInstance().extractTips) && !tipDismissed) {

            if (Objects.equals(AppConfig.ybFlag, "d")) {
                tipPopView.setVisibility(VISIBLE);
                tipsText.setText(Html.fromHtml(UserInfo.getInstance().extractTips));
            } else {
                tipPopView.setVisibility(GONE);
            }

        } else {
            // When tips are allowed but cannot be shown now, INVISIBLE keeps the tip's space
            // reserved; a view without tips drops it with GONE.
            if (!showTips) {
                tipPopView.setVisibility(GONE);
            } else {
                tipPopView.setVisibility(INVISIBLE);
            }
        }
        cashText.setText(coinText);
    }

    /**
     * 显示和隐藏可以领取红包的动画
     */

    public void refreshLuckButton() {

        Logger.log("TitleViewTag", "AccountInfoUtil.instance().gettSatus() " + UserInfo.getInstance().isLoggedIn() + " AccountUtils.instance().can_luck " + UserInfo.getInstance().canLuck);
        // Only canLuck equal to 1 shows the entry and starts its endless pulse; any other value
        // pauses the pulse before hiding the icon.
        if (UserInfo.getInstance().canLuck == 1) {
            toGetMoneyIcon.setVisibility(View.VISIBLE);
            if (scaleAnimatorSet != null) {
                scaleAnimatorSet.start();
            }
        } else {
            if (scaleAnimatorSet != null) {
                scaleAnimatorSet.pause();
            }
            toGetMoneyIcon.setVisibility(View.GONE);
        }
    }

    public void resetState() {

    }

    public void onTipChanged(String tip, int time) {

    }

    /**
     * Divides by 10000 and keeps two decimals using the default locale's symbols, then appends the
     * ten-thousand unit, e.g. 123456 gives "12.35万".
     */
    public static String formatWan(float money) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String p = decimalFormat.format((money / 10000));
        p = p + "万";
        return p;
    }

    @Override
    public void onClick(View v) {
        // Every handled branch applies the same gate: a logged-out user gets the dialog from
        // showWxLoginDialog, and the break skips page switching.
        switch (v.getId()) {
            case R.id.to_get_money:
                if (!UserInfo.getInstance().isLoggedIn()) {
                    UpdateDialogs.showWxLoginDialog(context);
                    break;
                }
                if (null != homeActivity) {
                    homeActivity.setCurrentItem();
                }
                break;
            case R.id.coin_tv_et:
            case R.id.cash_tv_et:
            case R.id.img_withdraw:
                if (!UserInfo.getInstance().isLoggedIn()) {
                    UpdateDialogs.showWxLoginDialog(context);
                    break;
                }
                if (null != homeActivity) {
                    homeActivity.setCurrentItem();
                }
                break;

            case R.id.title_tip_pop_view:

                EventReporter.reportEvent("u_click_title_pop", null);
                tipPopView.setVisibility(INVISIBLE);

                // With the flag set, account updates that call refreshCoinText cannot reshow the
                // tip until message 3 arrives.
                tipDismissed = true;
                Message msg = handler.obtainMessage();
                msg.what = 3;
                // tipsDeltaTime is taken as seconds: a value of 30 schedules message 3 after 30000
                // ms. The timer starts even when the user is then sent to the login dialog.
                long delay = UserInfo.getInstance().tipsDeltaTime * 1000;
                handler.sendMessageDelayed(msg, delay);

                if (!UserInfo.getInstance().isLoggedIn()) {
                    UpdateDialogs.showWxLoginDialog(context);
                    break;
                }
                if (null != homeActivity) {
                    homeActivity.setCurrentItem();
                }
                break;
        }
    }


    /**
     * Created with no explicit looper, so its messages are handled on the looper of the thread
     * that constructs the view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 2 only reposts itself every 5000 ms and changes no state.
                case 2:
                    Message newMsg = handler.obtainMessage();
                    newMsg.what = 2;
                    handler.sendMessageDelayed(newMsg, 5000);
                    break;
                // Ends a dismissal: clears the flag and shows the tip again whenever tip text
                // exists, without rechecking showTips or AppConfig.ybFlag as refreshCoinText does.
                case 3:
                    tipDismissed = false;
                    if (!TextUtils.isEmpty(UserInfo.getInstance().extractTips)) {
                        tipPopView.setVisibility(VISIBLE);
                        tipsText.setText(Html.fromHtml(UserInfo.getInstance().extractTips));
                    }
                    break;
            }
        }
    };

    @Override
    public void updateAccountInfo() {
        // Account listener callback; refreshes the balance text and tip first, then the entry
        // icon.
        refreshCoinText();
        refreshLuckButton();
    }

    public void clearTip() {
    }

    /**
     * Hides the entry without pausing its animation; the next refreshLuckButton call shows it
     * again if canLuck is 1.
     */
    public void hideLuckButton() {
        if (toGetMoneyIcon != null) {
            toGetMoneyIcon.setVisibility(View.GONE);
        }
    }


    public void setCanUpdateCoin(boolean canUpdateCoin) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log("TitleView", "onDetachedFromWindow");
        // Undoes the registration made in the constructor so UserInfo stops calling back into a
        // detached view.
        UserInfo.getInstance().removeAccountListener(this);
    }

    /**
     * Does nothing; balance and entry updates arrive through updateAccountInfo.
     */
    @Override
    public void accountStateChange() {

    }


    /**
     * 获取幸运佳日列表
     */
    private void getLuckData() {
        String url = "http://api.quizapp.example/reward/lucky_day_info";
        // Posts to the lucky-day endpoint; on success the payload is cast to String, parsed with
        // Gson into a LuckListEntry and shown in a dialog.
        RetrofitHttpManager.post(url)
                .execute(new TongdunInfoCallBack() {
                    @Override
                    public void onSuccess(Object json) {
                        handleLuckResponse((String) json);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void handleLuckResponse(String json) {
                        super.onSuccess(json);
                        Logger.log("getLuckData", json);
                        try {
                            // A parse failure or an exception from showing the dialog is caught
                            // and only logged, so no dialog appears for a bad response.
                            LuckListEntry luckListEntry = new Gson().fromJson(json, LuckListEntry.class);
                            UpdateDialogs.showLuckListDialog(context, luckListEntry);
                        } catch (Exception e) {
                            Logger.log("getLuckData", e.getMessage());
                        }
                    }
                });

    }

}
