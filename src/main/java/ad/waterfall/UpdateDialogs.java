/*
 * Builds and shows the answer game's modal dialogs and custom toasts through static methods:
 * answer results, reward-video prompts, withdrawal and balance notices, login and consent screens,
 * an update download prompt and a few one-off notices. The main path starts in
 * showAnswerResultDialog, which picks a dialog from the server's AnswerEntity and remote AppConfig
 * flags; the answer-flow dialogs then report how the user left through an AnswerCallback method,
 * so the caller can load the next question. Ad and reward steps go through AdManager and
 * RewardRequests, and the callback fires only when those asynchronous results come back. Static
 * state ties some calls together: countdownSeconds is shared by the right- and wrong-answer
 * dialogs, rewardDialog and its screen measurements belong to the latest reward prompt, and
 * luckListDialog is reused per context. Several builders return their dialog without showing it,
 * so the caller must call show().
 */
package ad.waterfall;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appbox.baseutils.GlobalConfig;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.message.BarrageMessageEvent;
import com.liquid.box.message.BoxGuideMessage;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.liquid.box.x5Webview.X5WebViewActivity;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionFeedAd;
import com.liquid.union.sdk.UnionInteractionAd;
import com.belvalix.answer.customview.CustomLinearLayoutManager;
import com.belvalix.answer.customview.TitleView;
import com.belvalix.answer.home.answer.adapter.LuckListAdapter;
import com.belvalix.answer.home.answer.adapter.QuestionListAdapter;
import com.belvalix.answer.home.answer.entity.AnswerEntity;
import com.belvalix.answer.home.answer.entity.LuckListEntry;
import com.belvalix.answer.home.answer.entity.LuckRewardEntry;
import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.belvalix.answer.home.answer.entity.QuestionnaireEntity;
import com.belvalix.answer.home.me.withdraw.WithdrawSuccessEntity;
import com.belvalix.answer.home.me.withdraw.WxWithdrawActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.greenrobot.eventbus.EventBus;

/**
 * 弹窗管理类
 * 
 * 负责展示应用内各类弹窗与提示，包括答题结果弹窗、奖励弹窗、权限弹窗等。
 */
public class UpdateDialogs {
    /**
     * Holds the dialog built by the most recent showRewardAdDialog call. Each call replaces it,
     * and both the task-reward callbacks and the countdown's close controls dismiss through this
     * field, so a second reward prompt opened before the first closes takes over the reference.
     */
    private static Dialog rewardDialog;

    /**
     * Dialog type keys passed to showRewardAdDialog. Its countdown compares the caller's type with
     * these strings to choose the final label and whether the close icon appears. The fields are
     * not final, so reassigning one changes which callers match.
     */
    public static String TASK_DIALOG = "taskDialog";
    public static String TASK_BOX_DIALOG = "taskBoxDialog";
    public static String RED_PACK_DIALOG = "redPackDialog";
    public static String GUAGUA_DIALOG = "guaguaDialog";
    public static String SUCCESS_DIALOG = "successDialog";
    public static String FAIL_DIALOG = "failDialog";
    /**
     * Context of the latest showRewardAdDialog call, overwritten on every call.
     */
    private static Context rewardContext;
    /**
     * Screen width in pixels, measured by showRewardAdDialog from the default display's metrics
     * and refreshed on every call before it sizes the animation and the ad card.
     */
    private static int screenWidth;
    /**
     * Width in pixels for the reward prompt's animation and ad card: screenWidth minus 40 px, so a
     * 1080 px screen gives 1040.
     */
    private static int cardWidth;

    /**
     * 创建权限对话框
     *
     * @param context 上下文
     * @return 创建的Dialog
     */
    public static Dialog createPermissionDialog(Context context) {
        // Passes null for the permission text so showPermissionNeverAskDialog keeps the layout's
        // own wording; the dialog comes back unshown and the caller must call show().
        return showPermissionNeverAskDialog(context, null);
    }

    /**
     * 答题对话框回调接口
     */
    public interface AnswerCallback {
        /**
         * Called after the dialog is dismissed when the user leaves through the interstitial path
         * of the right-answer continue button, or when the guide-activity fly-out animation ends;
         * no reward video is involved.
         */
        void onSkip();

        /**
         * Called only from the wrong-answer dialog, once a revive video was watched to completion;
         * no server reward request is made before it.
         */
        void onRewardGranted();

        /**
         * Called after a completed reward video has been credited through
         * RewardRequests.addAdReward: from the right-answer watch button only when ybFlag is "d",
         * and from showForceVideoAd whenever the credit reports onRewarded.
         */
        void onVideoDone();

        /**
         * The default exit: used when an ad fails or a video is skipped, when the next-question
         * buttons are tapped without a forced video, and when the questionnaire, guide-withdraw,
         * market and exception dialogs close.
         */
        void onContinue();
    }

    public interface CancelCallback {
        /**
         * Invoked by the consent dialog's cancel button, which does not dismiss the dialog itself;
         * the implementer decides whether to close it or leave.
         */
        void onCancel();
    }

    /**
     * 显示答题结果对话框
     *
     * @param context     上下文
     * @param question     题目实体
     * @param answerEntity 答题结果实体
     * @param startAnswerTime 开始答题时间
     */
    public static void showAnswerResultDialog(
            Context context,
            QuestionEntity question,
            AnswerEntity answerEntity,
            long startAnswerTime,
            AnswerCallback callback
    ) {
        // Routes one answer result to one dialog. A null answerEntity shows nothing and calls no
        // callback, so a caller waiting on the callback would wait forever. question must be
        // non-null on every other path because its ids and music id are read for the reports.
        Logger.d("hxm", "showAnswerResultDialog ");
        if (answerEntity == null) {
            return;
        }
        // Status 1 still reports the answer through ActivateHelper but shows only the plain market
        // dialogs, with no sound, no event report and no user-info refresh.
        if(AppConfig.status == 1) {
            // Elapsed answer time in milliseconds as a string: an answer started 4200 ms earlier
            // gives "4200".
            String answerTimeS = "" + (System.currentTimeMillis() - startAnswerTime);
            if (answerEntity.isIs_right()) {
                // This branch reports the music id from the question, while the right-answer
                // report in the other branch takes it from answerEntity.
                ActivateHelper.reportRight(question.getTotal_game_count(), question.getQuestion_id(), question.getMusic_id(), answerTimeS);
                showMarketRightDialog(context, answerEntity, callback);
            } else {
                ActivateHelper.reportWrong(question.getTotal_game_count(), question.getQuestion_id(), question.getMusic_id(), answerTimeS);
                showMarketErrorDialog(context, answerEntity, callback);

            }
        }else {


            if (answerEntity.isIs_right()) {

                // Refreshes the cached user info on every right answer, before the chosen dialog
                // opens and reads balances.
                UserInfo.getInstance().refreshUserInfo();

                HashMap<String, String> map = new HashMap<>();
                String answerTime = "" + (System.currentTimeMillis() - startAnswerTime);
                map.put("answerTime", answerTime);
                map.put("musicId", question.getMusic_id());
                // The event carries the elapsed time and the question's music id so right and
                // wrong answers can be compared by duration.
                EventReporter.reportEvent("b_show_dialog_right", map);
                ActivateHelper.reportRight(question.getTotal_game_count(), question.getQuestion_id(), answerEntity.getMusic_id(), answerTime);
                // 答对
                AudioPlayer.getMusicPlayer().playRawOnce(context, R.raw.right);
                // dialogType 4 opens the questionnaire when the config array has at least one
                // entry and falls back to the guide-withdraw dialog when it is null or empty; 11
                // opens the guide-activity dialog with the message text; any other value opens the
                // standard right-answer dialog. getDialog_info() must be non-null here.
                if(answerEntity.getDialog_info().getDialogType() == 4){
                    JSONArray questionArray = AppConfig.answerConf;
                    if(questionArray != null && questionArray.length() > 0){
                        showQuestionnaireDialog(context, answerEntity, callback, questionArray);
                    }else {
                        showGuideWithdrawDialog(context, answerEntity, callback);
                    }
                }else if(answerEntity.getDialog_info().getDialogType() == 11){
                    showGuideActivityDialog(context, answerEntity.getDialog_info().getStrMessageInfo(), callback);
                }else {
                    showAnswerRightDialog(context, answerEntity, callback);
                }

            } else {
                HashMap<String, String> map = new HashMap<>();
                String answerTime = "" + (System.currentTimeMillis() - startAnswerTime);
                map.put("answerTime", answerTime);
                map.put("musicId", question.getMusic_id());
                EventReporter.reportEvent("b_show_dialog_error", map);
                //答错
                AudioPlayer.getMusicPlayer().playRawOnce(context, R.raw.error);

                ActivateHelper.reportWrong(question.getTotal_game_count(), question.getQuestion_id(), question.getMusic_id(), answerTime);
                // answerTime is handed on so the error dialog's revive-video report carries the
                // same duration as the wrong-answer report sent just above.
                showAnswerErrorDialog(context, question, answerEntity, answerTime, callback);

            }
        }
    }

    /**
     * 显示答对对话框
     *
     * @param context      上下文
     * @param answerEntity 答题结果实体
     */
    private static void showAnswerRightDialog(
            Context context,
            AnswerEntity answerEntity,
            AnswerCallback callback
    ) {
        // Right-answer dialog. It builds the reward title, fills the optional title, hint, streak,
        // level and progress sections from answerEntity, and offers two exits: a watch-video
        // button for a doubled reward and a continue button that may route through a forced video
        // or an interstitial. answerEntity's dialog_info and its button info must be non-null,
        // since they are read without checks.
        Logger.d("hxm", "showAnswerRightDialog  ConfigFromServer.reward_toast_flag  " + AppConfig.rewardToastFlag);
        // Build time, captured for the stay-time report sent when the dialog is dismissed.
        long start = System.currentTimeMillis();
        // One reward value feeds both numbers and reward_type then zeroes one of them. With type
        // "cash" and reward 0.5, rewardNum becomes 0 and the title is "+0.50元"; with any other
        // type and reward 10, rewardCash becomes 0 and the title is "+10金币". A cash reward of 0
        // makes rewardCash 0 and lands in the first branch as "+0金币".
        int rewardNum = (int) answerEntity.getReward();
        double rewardCash = answerEntity.getReward();
        // String.format without a locale uses the device default, so the decimal separator follows
        // the device setting.
        String cashStr = String.format("%.2f", rewardCash);
        //计算+10金币=0.63元现金
        if ("cash".equals(answerEntity.getDialog_info().getReward_type())) {
            rewardNum = 0;
        } else {
            rewardCash = 0;
        }
        String rewardTitle = "";
        if (rewardCash == 0) {
            rewardTitle = "+" + rewardNum + "金币";
        } else if (rewardNum == 0) {
            rewardTitle = "+" + cashStr + "元";
        } else {
            rewardTitle = "+" + rewardNum + "金币=" + cashStr + "元现金";
        }

        EventReporter.reportEvent("b_success_dialog_show", null);
        // The window is stretched to full width with an 80% dim and the dialog is made
        // non-cancellable, so back and outside taps do nothing and the user must leave through a
        // button.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_right_layout);

        TitleView titleView = (TitleView) dialog.findViewById(R.id.title_view);
        titleView.hideLuckButton();

        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView titleText = (TextView) dialog.findViewById(R.id.tv_tips);


        // The title line shows only when the server sent text; GONE removes its space otherwise.
        if (!TextUtils.isEmpty(answerEntity.getDialog_info().getStrTitleInfo())) {
            titleText.setText(answerEntity.getDialog_info().getStrTitleInfo());
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }

        TextView tvGoldReward = (TextView) dialog.findViewById(R.id.tv_reward);
        tvGoldReward.setText(rewardTitle);
        TextView tvRightBtn = (TextView) dialog.findViewById(R.id.tv_answer_right_btn);
        // Remote flag "s3" swaps the watch-video button's background. equals is called on the
        // field, so toConfirmSubsidiesFlag must be non-null.
        if (AppConfig.toConfirmSubsidiesFlag.equals("s3")) {
            tvRightBtn.setBackgroundResource(R.drawable.answer_right_btn_10);
        }
        // With ad_frequency 1 the watch-video button is INVISIBLE, keeping its space so the
        // surrounding views do not shift.
        if (answerEntity.getAd_frequency() == 1) {
            tvRightBtn.setVisibility(View.INVISIBLE);
        } else {
            tvRightBtn.setVisibility(View.VISIBLE);
        }


        // This text view is the continue button; its label and click handling are set further
        // down.
        TextView tvReward = (TextView) dialog.findViewById(R.id.tv_get_reward);
        //元宝
        TextView tvGoldhint = (TextView) dialog.findViewById(R.id.tv_gold_hint);
        // The yb line appears only with a server title; GONE removes its space otherwise.
        if (!TextUtils.isEmpty(answerEntity.getDialog_info().getYb_title())) {
            tvGoldhint.setText(answerEntity.getDialog_info().getYb_title());
            tvGoldhint.setVisibility(View.VISIBLE);
        } else {
            tvGoldhint.setVisibility(View.GONE);
        }

        //提示文案
        TextView tvHint = (TextView) dialog.findViewById(R.id.tv_hint);
        // The hint line appears only when answerDescFlag is "s2" and a hint message exists;
        // Objects.equals lets the flag be null.
        if (Objects.equals(AppConfig.answerDescFlag, "s2")) {
            if (!TextUtils.isEmpty(answerEntity.getHint_msg())) {
                tvHint.setVisibility(View.VISIBLE);
                tvHint.setText(answerEntity.getHint_msg());
            } else {
                tvHint.setVisibility(View.GONE);
            }
        } else {
            tvHint.setVisibility(View.GONE);
        }
        // countdownSeconds is the static shared with the wrong-answer dialog. The timer is built
        // while it is 3, but it is reset to 0 and the timer cancelled before starting; when
        // start() runs below, the first tick sees 0, writes "0s" and then the button text if descs
        // is non-empty, and drops the value to -1, after which every tick returns at once. The
        // guard on the continue button therefore does not hold taps back.
        countdownSeconds = 3;
        // Integer.MAX_VALUE milliseconds as the total makes the timer run until a dismiss listener
        // cancels it, ticking once a second.
        CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {

            @Override
            public void onTick(long l) {
                if (countdownSeconds < 0) {
                    return;
                }
                tvReward.setText(String.format("%ds", countdownSeconds));
                // At zero the seconds label gives way to the server's button text, but only when
                // descs is non-empty.
                if (countdownSeconds == 0) {
                    if (!TextUtils.isEmpty(answerEntity.getDialog_info().getPBtnsInfo().getDescs())) {
                        tvReward.setText(answerEntity.getDialog_info().getPBtnsInfo().getDescs());
                    }
                }
                countdownSeconds--;
            }

            @Override
            public void onFinish() {

            }
        };

        countdownSeconds = 0;
        timer.cancel();

        // Sets the button text immediately, so the label is right before the first tick.
        if (!TextUtils.isEmpty(answerEntity.getDialog_info().getPBtnsInfo().getDescs())) {
            tvReward.setText(answerEntity.getDialog_info().getPBtnsInfo().getDescs());
        }
        if (Objects.equals(AppConfig.submitTimeFlag, "s2")) {
            // Pulses the watch-video button between 100% and 110% around its centre, 500 ms each
            // way, reversing for as long as the view runs the animation.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            scaleAnimation.setDuration(500);
            scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
            tvRightBtn.startAnimation(scaleAnimation);

        }
        //设置连胜数
        String strWinAll = answerEntity.getContinuous_win();
        // The streak line is filled only for a positive streak; the string is parsed twice and a
        // non-numeric value throws NumberFormatException. Tiers choose the shown percentage and
        // the ratio for the amount: 5–14 wins give 10% with 0.09, 15–29 give 20% with 0.17, 30–49
        // give 30% with 0.25, 50 and more give 50% with 0.33; 1–4 wins leave the layout's text.
        if (strWinAll != null && Integer.parseInt(strWinAll) > 0) {
            TextView tv_paird_subsidy = (TextView) dialog.findViewById(R.id.tv_paird_subsidy);
            int winAll = Integer.parseInt(strWinAll);
            float reward_value = answerEntity.getReward();
            String reward_type = answerEntity.getDialog_info().getReward_type();

            String unit = "金币";
            // equals is called on reward_type, so it must be non-null here; "cash" switches the
            // unit from coins to yuan.
            if (reward_type.equals("cash")) {
                unit = "元";
            }
            if (winAll >= 5 && winAll < 15) {
                tv_paird_subsidy.setText(buildPairedRewardText(strWinAll, context, reward_value, 0.1, 0.09, unit, reward_type));
            } else if (winAll >= 15 && winAll < 30) {
                tv_paird_subsidy.setText(buildPairedRewardText(strWinAll, context, reward_value, 0.2, 0.17, unit, reward_type));
            } else if (winAll >= 30 && winAll < 50) {
                tv_paird_subsidy.setText(buildPairedRewardText(strWinAll, context, reward_value, 0.3, 0.25, unit, reward_type));
            } else if (winAll >= 50) {
                tv_paird_subsidy.setText(buildPairedRewardText(strWinAll, context, reward_value, 0.5, 0.33, unit, reward_type));
            }
        }
        //设置等级信息
        RelativeLayout lay_levle = (RelativeLayout) dialog.findViewById(R.id.lay_levle);
        // The level row shows only when level_info is present; otherwise it is INVISIBLE and keeps
        // its height.
        if (answerEntity.getLevel_info() != null) { //用户等级
            AnswerEntity.LevelInfoBean levelInfo = answerEntity.getLevel_info();

            lay_levle.setVisibility(View.VISIBLE);
            TextView level = (TextView) dialog.findViewById(R.id.tv_lv);
            TextView curAdvance = (TextView) dialog.findViewById(R.id.pro_schedule);
            TextView next = (TextView) dialog.findViewById(R.id.tv_next_lv);
            if (!TextUtils.isEmpty(levelInfo.getCurrent_level())) {
                level.setText(levelInfo.getCurrent_level());
            }

            // The advance is shown as-is with a percent sign and then truncated to an int for the
            // bar, so 66.7 reads "66.7%" and fills 66 of 100.
            String schedule = levelInfo.getCurrent_advance() + "%";

            curAdvance.setText(schedule);
            if (!TextUtils.isEmpty(levelInfo.getLevel_desc())) {
                next.setText(Html.fromHtml("" + levelInfo.getLevel_desc()));
            }
            ProgressBar lvProgress = (ProgressBar) dialog.findViewById(R.id.lv_progress);
            lvProgress.setMax(100);
            int iPro = new Double(levelInfo.getCurrent_advance()).intValue();
            lvProgress.setProgress(iPro);

            RelativeLayout.LayoutParams curAdvanceParams = (RelativeLayout.LayoutParams) curAdvance.getLayoutParams();

            Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();

            // Places the percentage label over the filled end of the bar. The bar width is taken
            // as display width minus 56 dp, the label is shifted left by 20 dp, and a negative
            // result clamps to 0. At 1080 px and density 3 (56 dp = 168 px, 20 dp = 60 px), 50%
            // gives 912 * 50 / 100 - 60 = 396 px; 2% gives 18 - 60, clamped to 0.
            int marginLeft = (display.getWidth() - DensityUtils.dp2px(context, 56)) * iPro / 100 - DensityUtils.dp2px(context, 20);

            if (marginLeft < 0) {
                marginLeft = 0;
            }

            // When less than 42 dp would remain to the right of the label, it is pinned to the
            // bar's right edge instead. On the same screen 95% gives 866 - 60 = 806 px, leaving
            // 106 px, which is under 126 px, so the label aligns right.
            if (display.getWidth() - DensityUtils.dp2px(context, 56) - marginLeft < DensityUtils.dp2px(context, 42)) {
                curAdvanceParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.lv_progress);
            } else {
                curAdvanceParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.lv_progress);
                curAdvanceParams.leftMargin = marginLeft;
            }

            curAdvance.setLayoutParams(curAdvanceParams);

        } else {
            lay_levle.setVisibility(View.INVISIBLE);
        }
        //设置新增进度条提示
        RelativeLayout layDialogProgress = (RelativeLayout) dialog.findViewById(R.id.lay_dialog_progress);
        TextView tvProgressText = (TextView) dialog.findViewById(R.id.tv_progress_text);
        // The progress strip appears only when submit_tips exists with non-empty tips; the tips
        // are HTML, and the advance is truncated to an int for the bar.
        if (answerEntity.getSubmit_tips() != null && !TextUtils.isEmpty(answerEntity.getSubmit_tips().getTips())) {

            layDialogProgress.setVisibility(View.VISIBLE);
            tvProgressText.setVisibility(View.VISIBLE);
            TextView tvProgress = (TextView) dialog.findViewById(R.id.tv_progress);
            TextView tvProgressMoney = (TextView) dialog.findViewById(R.id.tv_progress_money);
            ProgressBar dialogProgress = (ProgressBar) dialog.findViewById(R.id.dialog_progress);

            //设置文案
            tvProgressText.setText(Html.fromHtml(answerEntity.getSubmit_tips().getTips()));
            //进度条文字
            tvProgress.setText(answerEntity.getSubmit_tips().getAdvance() + "%");
            //现金及金币
            tvProgressMoney.setText(answerEntity.getSubmit_tips().getDesc());
            //设置进度
            dialogProgress.setProgress((int) answerEntity.getSubmit_tips().getAdvance());
            dialogProgress.setMax(100);

        } else {
            layDialogProgress.setVisibility(View.GONE);
            tvProgressText.setVisibility(View.GONE);
        }

        // Main-looper handler for the delayed interstitial; the last dismiss listener removes its
        // pending posts, so dismissing within 500 ms stops that ad.
        Handler handler = new Handler(Looper.getMainLooper());


        //插屏广告
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // show_interaction 2 shows an interstitial half a second after the dialog opens;
                // value 1 instead ties one to the continue button.
                if (answerEntity.getShow_interaction() == 2) {
                            Logger.d("getShow_interaction", "2");
                        AdManager.getInstance().showInteractionAd("submit_wc");

                    }
            }
        }, 500);

        // The timer starts only after every view is filled; its first tick runs as soon as it
        // starts.
        timer.start();

        long finalStart = start;
        // A Dialog keeps one dismiss listener, so the listener set further down replaces this one;
        // the one that runs also cancels the timer and sends the same stay-time report.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (timer != null) {
                    timer.cancel();
                }
                long dur = System.currentTimeMillis() - finalStart;
                HashMap<String, String> params = new HashMap<>();
                params.put("duration", String.valueOf(dur));
                params.put("type", "success");
                EventReporter.reportEvent("u_stay_time", params);


            }
        });
        // Dismisses first, then requests a reward video on the normal slot. An ad error or a
        // skipped video calls onContinue; a completed video is credited on the server first, then
        // onVideoDone runs when ybFlag is "d" and onContinue otherwise. If the credit never
        // reports onRewarded, no callback method runs.
        tvRightBtn.setOnClickListener((v) -> {
            dialog.dismiss();
            // The toast uses the application context, so it stays visible after the dialog has
            // gone and while the video loads.
            Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();
            EventReporter.reportEvent("b_click_ad_reward", null);
            AdManager.getInstance().showRewardVideo(
                    new AdManager.RewardListener() {
                        @Override
                        public void onAdError(String message) {
                            if (callback != null) {
                                callback.onContinue();
                            }
                        }

                        @Override
                        public void onAdShow(String adSource) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("dialogType", "oldDialog");
                            EventReporter.reportEvent("b_show_video", map);
                        }

                        @Override
                        public void onRewardClosed(String adSource, boolean completed, String rewardToken) {
                            if (!completed) {
                                ToastUtils2.showToast(BaseApplication.getHostContext(), "跳过视频,获取翻倍奖励失败", Toast.LENGTH_LONG);
                                if (callback != null) {
                                    callback.onContinue();
                                }
                                return;
                            }

                            // Credits the reward with the ad_reward_info fields and the token from
                            // the ad SDK; ad_reward_info must be non-null when the video
                            // completes.
                            RewardRequests.addAdReward(
                                    answerEntity.getAd_reward_info().getAd_type(),
                                    answerEntity.getAd_reward_info().getTask_order_num(),
                                    answerEntity.getAd_reward_info().getTask_level(),
                                    answerEntity.getAd_reward_info().getQuestion_id(),
                                    rewardToken,
                                    new RewardRequests.AdRewardCallback() {
                                        @Override
                                        public void onRewarded() {
                                            if (Objects.equals(AppConfig.ybFlag, "d")) {
                                                if (callback != null) {
                                                    callback.onVideoDone();
                                                }
                                            } else {
                                                if (callback != null) {
                                                    callback.onContinue();
                                                }
                                            }
                                        }
                                    }
                            );
                        }

                        @Override
                        public void onVideoComplete(String adSource) {

                        }
                    },
                    AdManager.getNormalSlotId(), null);
        });

        // One-element array so the lambda can set the flag. It is never cleared, so after the
        // first interstitial request later taps on the continue button do nothing.
        boolean[] requestFlag = {false};
        // Continue button. A countdown above 0 blocks the tap. force_video 1 dismisses and plays a
        // forced video with its toast; otherwise show_interaction 1 loads an interstitial and
        // keeps the dialog open until the ad closes or fails, and any other value dismisses and
        // calls onSkip.
        tvReward.setOnClickListener((v) -> {
            if (countdownSeconds > 0) {
                return;
            }

            //测试插屏广告是否展示
            Logger.d("getShow_interaction", answerEntity.getShow_interaction() + "  " + AppConfig.cpAdFlag);

            if (answerEntity.getDialog_info().getForce_video() == 1) {
                Logger.d("getShow_interaction","1");
                dialog.dismiss();
                showForceVideoAd(answerEntity, true,callback);
            } else {
                    if (requestFlag[0]) {
                        return;
                    }
                    if (!requestFlag[0] && answerEntity.getShow_interaction() == 1) {
                        Logger.d("getShow_interaction", "2");
                        requestFlag[0] = true;
                        // Interstitial request on the interaction slot with orientation 1. A load
                        // error, an empty list, a null first ad, a render failure and an ad close
                        // each dismiss the dialog and call onSkip.
                        UnionAdSlot interactionSlot = new UnionAdSlot.Builder()
                                .setSlotId(AdManager.interactionSlotId)
                                .setOrientation(1)
                                .build();

                        HashMap<String, String> map = new HashMap<>();
                        map.put("from", "submit");
                        EventReporter.reportEvent("show_interaction", map);
                        AdUnionTool.getAdTool().getAdManager().loadInteractionExpressAdAsync(
                                interactionSlot,
                                new UnionInteractionAd.UnionInteractionAdListener() {
                                    @Override
                                    public void onError(int i, String s) {
                                        //物料加载失败
                                        dialog.dismiss();
                                        if(callback != null){
                                            callback.onSkip();
                                        }
                                    }

                                    @Override
                                    public void onLoad(List<UnionInteractionAd> list) {
                                        if (list == null || list.size() == 0) {
                                            //请求失败,无物料
                                            dialog.dismiss();
                                            if(callback != null){
                                                callback.onSkip();
                                            }
                                            return;
                                        }
                                        // Only the first returned ad is used; its listener is
                                        // attached before render() is called, so the render
                                        // results reach it.
                                        UnionInteractionAd mUnionInteractionAd = list.get(0);
                                        if (mUnionInteractionAd != null) {
                                            Log.d("UAD", "插屏广告请求成功,在合适的地方调用render方法");
                                            mUnionInteractionAd.setInteractionListener(new UnionInteractionAd.InteractionListener() {
                                                @Override
                                                public void onAdShow(View view) {
                                                    Log.d("UAD", "onAdShow");
                                                }

                                                @Override
                                                public void onAdClick(View view) {
                                                    Log.d("UAD", "onAdClick");
                                                }

                                                @Override
                                                public void onAdClose() {
                                                    dialog.dismiss();
                                                    Log.d("UAD", "onAdClose");
                                                    if(callback != null){
                                                        callback.onSkip();
                                                    }
                                                }

                                                @Override
                                                public void onRenderFail(View view, String s, int i) {
                                                    //物料渲染失败
                                                    Log.d("UAD", "onRenderFail");
                                                    dialog.dismiss();
                                                    if(callback != null){
                                                        callback.onSkip();
                                                    }
                                                }

                                                @Override
                                                public void onRenderSuccess(View view, float width, float height) {
                                                    Log.d("UAD", "插屏广告onRenderSuccess成功,width=" + width + " height=" + height);
                                                }
                                            });

                                            //调用render开始渲染广告
                                            mUnionInteractionAd.render();
                                        } else {
                                            dialog.dismiss();
                                            if(callback != null){
                                                callback.onSkip();
                                            }
                                        }
                                    }
                                });
                    } else {
                        Logger.d("getShow_interaction", "3");

                        dialog.dismiss();
                        if(callback != null){
                            callback.onSkip();
                        }

                    }

            }
        });

        // Replaces the earlier dismiss listener. It removes the delayed interstitial post, stops
        // the timer and reports how long the dialog stayed open with type "success".
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                timer.cancel();
                HashMap<String, String> params = new HashMap<>();
                params.put("duration", String.valueOf(System.currentTimeMillis() - finalStart));
                params.put("type", "success");
                EventReporter.reportEvent("u_stay_time", params);

            }
        });
        dialog.show();
    }



    private static void showAnswerErrorDialog(Context context, QuestionEntity question, AnswerEntity answerEntity, String answerTime, AnswerCallback callback) {
        // Wrong-answer dialog. It shows the combined balance, a spinning background and either a
        // revive-video offer or a plain next-question button, chosen by dialogType and
        // ad_frequency. Each button dismisses first and then calls the callback through one of the
        // paths below.
        Logger.d("hxm", "showAnswerErrorDialog ConfigFromServer.reward_toast_flag " + AppConfig.rewardToastFlag);
        long start = System.currentTimeMillis();
        EventReporter.reportEvent("b_fail_dialog_show", null);
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_error_layout);

        TitleView titleView = (TitleView) dialog.findViewById(R.id.title_view);
        titleView.hideLuckButton();

        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.dimAmount = 0.8f;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        ImageView ivRotate = (ImageView) dialog.findViewById(R.id.iv_error_bg);

        TextView tvTotalMoney = (TextView) dialog.findViewById(R.id.tv_total_money);
        // Coins convert at 100000 per yuan, rounded half-up to two places before the cash is
        // added: 123456 coins give 1.23456, kept as 1.23, and with 0.50 in cash the label reads
        // "1.73元".
        double gold_coin_balance = new BigDecimal((float) UserInfo.getInstance().getGoldCoinBalance() / 100000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        double cash_balance = UserInfo.getInstance().getCashBalance();
        double totalMoney = gold_coin_balance + cash_balance;
        String cash = String.format("%.2f元", totalMoney);
        tvTotalMoney.setText(cash);
        // Rotation from the anim resources with a linear interpolator, so the spin speed stays
        // constant; it is cleared on dismiss.
        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);
        if (rotateAnim == null) {
            ivRotate.setAnimation(rotateAnim);
            ivRotate.startAnimation(rotateAnim);
        } else {
            ivRotate.startAnimation(rotateAnim);
        }
        TextView tvCountDown = (TextView) dialog.findViewById(R.id.next_reward_num);
        TextView tv_next_music = (TextView) dialog.findViewById(R.id.tv_next_music);
        TextView ibWatchAd = (TextView) dialog.findViewById(R.id.ib_watch_ad);

        // dialogType 2 swaps in the alternate background and icon, hides the countdown text, the
        // next-music label and the paired prompt, and turns the watch-ad button into a
        // next-question button; type 3 hides only the prompt and the next-music label and uses the
        // same button image. Other types keep the layout's revive look.
        if (answerEntity.getDialog_info().getDialogType() == 2) {
            dialog.findViewById(R.id.iv_error_bg_2).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.iv_error_icon).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.iv_paird_end).setVisibility(View.GONE);

            tv_next_music.setVisibility(View.GONE);
            tvCountDown.setVisibility(View.GONE);
            dialog.findViewById(R.id.layout_paird_prompt).setVisibility(View.GONE);
            ibWatchAd.setBackgroundResource(R.drawable.next_question);

        } else if (answerEntity.getDialog_info().getDialogType() == 3) {
            dialog.findViewById(R.id.layout_paird_prompt).setVisibility(View.GONE);
            tv_next_music.setVisibility(View.GONE);
            ibWatchAd.setBackgroundResource(R.drawable.next_question);
        }



        // The message is HTML and replaces the layout text only when non-empty.
        if (!TextUtils.isEmpty(answerEntity.getDialog_info().getStrMessageInfo()))
            tvCountDown.setText(Html.fromHtml(answerEntity.getDialog_info().getStrMessageInfo()));

        // ad_frequency 1 hides the watch-ad button and the prompt with INVISIBLE so they keep
        // their space; otherwise the button shows and the prompt follows the dialog type.
        if (answerEntity.getAd_frequency() == 1) {
            ibWatchAd.setVisibility(View.INVISIBLE);
            dialog.findViewById(R.id.layout_paird_prompt).setVisibility(View.INVISIBLE);
        } else {
            if (answerEntity.getDialog_info().getDialogType() == 2 || answerEntity.getDialog_info().getDialogType() == 3) {
                dialog.findViewById(R.id.layout_paird_prompt).setVisibility(View.GONE);
            } else {
                dialog.findViewById(R.id.layout_paird_prompt).setVisibility(View.VISIBLE);
            }
            ibWatchAd.setVisibility(View.VISIBLE);
        }

        countdownSeconds = 3;
        CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {

            @Override
            public void onTick(long l) {
                if (countdownSeconds < 0) {
                    return;
                }
                tv_next_music.setText(String.format("%ds", countdownSeconds));
                if (countdownSeconds == 0) {
                    if (!TextUtils.isEmpty(answerEntity.getDialog_info().getPBtnsInfo().getDescs())) {
                        tv_next_music.setText(answerEntity.getDialog_info().getPBtnsInfo().getDescs());
                    }
                }
                countdownSeconds--;
            }

            @Override
            public void onFinish() {

            }
        };

        countdownSeconds = 0;
        timer.cancel();

        // The next-music label shows the server's button text when descs is non-empty, otherwise
        // the layout text stays.
        if (!TextUtils.isEmpty(answerEntity.getDialog_info().getPBtnsInfo().getDescs())) {
            tv_next_music.setText(answerEntity.getDialog_info().getPBtnsInfo().getDescs());
        }


        //提示文案
        TextView tvHint = (TextView) dialog.findViewById(R.id.tv_hint);
        // Same rule as the right-answer dialog: the hint shows only with flag "s2" and a non-empty
        // message.
        if (Objects.equals(AppConfig.answerDescFlag, "s2")) {
            if (!TextUtils.isEmpty(answerEntity.getHint_msg())) {
                tvHint.setVisibility(View.VISIBLE);
                tvHint.setText(answerEntity.getHint_msg());
            } else {
                tvHint.setVisibility(View.GONE);
            }
        } else {
            tvHint.setVisibility(View.GONE);
        }

        // Runs whichever button closed the dialog: stops the timer and the rotation and reports
        // the stay time with type "error".
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (timer != null) {
                    timer.cancel();
                }
                if (ivRotate != null) {
                    ivRotate.clearAnimation();
                }
                long dur = System.currentTimeMillis() - start;
                HashMap<String, String> params = new HashMap<>();
                params.put("duration", String.valueOf(dur));
                params.put("type", "error");
                EventReporter.reportEvent("u_stay_time", params);
            }
        });

        // Next-question label. A shared countdown above 0 blocks the tap; otherwise it dismisses
        // and either plays a forced video without the toast or calls onContinue.
        tv_next_music.setOnClickListener((v) -> {
            if (countdownSeconds > 0) {
                return;
            }
            dialog.dismiss();
            if (answerEntity.getDialog_info().getForce_video() == 1) {
                showForceVideoAd(answerEntity, false,callback);
            } else {
                if (callback != null) {
                    callback.onContinue();
                }
            }
        });

        // For types 2 and 3 this is a next-question button: force_video 1 plays a forced video,
        // otherwise onContinue. For other types it reports the ad click and offers a revive video;
        // a completed video calls onRewardGranted with no server credit, while an error or a
        // skipped video calls onContinue.
        ibWatchAd.setOnClickListener((v) -> {
            dialog.dismiss();
            if (answerEntity.getDialog_info().getDialogType() == 2 || answerEntity.getDialog_info().getDialogType() == 3) {
                EventReporter.reportEvent("b_click_error_next", null);
                if (answerEntity.getDialog_info().getForce_video() == 1) {
                    showForceVideoAd(answerEntity, false, callback);
                } else {
                    if (callback != null) {
                        callback.onContinue();
                    }
                }
            } else {
                ActivateHelper.reportErrorAd(question.getTotal_game_count(), question.getQuestion_id(), answerEntity.getMusic_id(), answerTime);
                EventReporter.reportEvent("b_click_ad_error", null);
                AdManager.getInstance().showRewardVideo(
                        new AdManager.RewardListener() {
                                @Override
                                public void onAdShow(String adSource) {
                                }

                                @Override
                                public void onAdError(String message) {
                                    if (callback != null) {
                                        callback.onContinue();
                                    }
                                }

                                @Override
                                public void onRewardClosed(String adSource, boolean completed, String rewardToken) {
                                    Logger.d("DialogHelper", "showAnswerErrorDialog onReward");
                                    if (!completed) {
                                        ToastUtils2.showToast(BaseApplication.getHostContext(), "跳过视频,复活失败", Toast.LENGTH_LONG);
                                        if (callback != null) {
                                            callback.onContinue();
                                        }
                                        return;
                                    }
                                    if (callback != null) {
                                        callback.onRewardGranted();
                                    }

                                }

                                @Override
                                public void onVideoComplete(String adSource) {

                                }
                            },
                            AdManager.getNormalSlotId(),
                            null
                    );

            }
        });
        // Back and outside taps are disabled, so only the buttons close the dialog and every exit
        // goes through a callback path.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }



    private static void showQuestionnaireDialog(Context context,AnswerEntity answerEntity, AnswerCallback callback, JSONArray questionArray) {
        // Questionnaire shown after a right answer. The config array becomes question entities,
        // and a parallel submit list with the same ids, types and texts but empty answer lists
        // goes to the adapter to fill. However the dialog closes, its dismiss listener calls
        // onContinue, so the flow moves on whether or not the user submits.
        Logger.d("DialogHelper", "submitAnswer showQuestionnaireDialog");
        EventReporter.reportEvent("u_home_question_popup", null);
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_question);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View rightView = dialog.findViewById(R.id.right);

        // fastjson parses the org.json array's text into entities; qus drives what is displayed
        // while submitList collects the user's choices.
        List<QuestionnaireEntity> qus = JSONObject.parseArray(questionArray.toString(), QuestionnaireEntity.class);
        List<QuestionnaireEntity> submitList = new ArrayList<>();
        for (int i = 0; i < qus.size(); i++) {
            QuestionnaireEntity entity = new QuestionnaireEntity();
            entity.setId(qus.get(i).getId());
            entity.setIs_many(qus.get(i).getIs_many());
            entity.setQuestion(qus.get(i).getQuestion());
            entity.setAnswer_list(new ArrayList<>());
            submitList.add(entity);
        }

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerview_question);
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        QuestionListAdapter adapter = new QuestionListAdapter(context, qus, submitList);
        recyclerView.setAdapter(adapter);

        TextView content = (TextView) dialog.findViewById(R.id.content);
        String strContent = answerEntity.getDialog_info().getStrMessageInfo();

        // The reward number is enlarged and coloured inside the message; if building the span
        // throws, the plain message is shown instead.
        try {
            List<SpanTextHelper.SpanItem> spanItems = new ArrayList<>();
            spanItems.add(new SpanTextHelper.SpanItem(
                    "" + answerEntity.getReward(),
                    DensityUtils.sp2px(context, 20),
                    Color.parseColor("#EC5757"), true)
            );
            CharSequence str = SpanTextHelper.buildSpan(context, strContent, spanItems);
            content.setText(str);
        } catch (Exception e) {
            content.setText(strContent);
        }

        TextView content2 = (TextView) dialog.findViewById(R.id.content_2);
        //实际收入
        String strContentAll = String.format(context.getResources().getString(R.string.get_reward_text_4), "" + answerEntity.getNext_extract());
        try {
            List<SpanTextHelper.SpanItem> spanItems = new ArrayList<>();
            spanItems.add(new SpanTextHelper.SpanItem(
                    "" + answerEntity.getNext_extract(),
                    DensityUtils.sp2px(context, 18),
                    Color.parseColor("#EC5757"), true)
            );
            CharSequence str = SpanTextHelper.buildSpan(context, strContentAll, spanItems);
            content2.setText(str);
        } catch (Exception e) {
            content2.setText(strContentAll);
        }

        dialog.findViewById(R.id.left).setOnClickListener((v) -> {
            dialog.dismiss();
        });
        // Submit. With every question answered, the adapter's answers are serialised to a JSON
        // string and posted with source "config"; code 1 toasts success and dismisses, any other
        // code shows the server message if one came back, and a network error only logs, leaving
        // the dialog open for another try. Unanswered questions give a toast and no request.
        rightView.setOnClickListener((v) -> {
            if (adapter.isAllAnswered()) {
                // Round-trips through fastjson to get the answers' JSON text; the same string is
                // both reported and posted.
                com.alibaba.fastjson.JSONArray jsonArray = com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(adapter.getAnswers()));
                String result = jsonArray.toString();
                HashMap<String, String> m = new HashMap<>();
                m.put("source", "config");
                m.put("answer_list", result);
                ActivateHelper.reportQuestionnaire(result);
                RetrofitHttpManager.post("http://api.quizhost.example/behaviors/answer_summit")
                        .params(m)
                        .execute(new SimpleCallBack() {
                            @Override
                            public void onSuccess(Object o) {
                                handleResponse((String) o);
                            }

                            @Override
                            public void onError(ApiException e) {
                                Logger.d("DialogHelper",e.getMessage());
                            }

                            public void handleResponse(String response) {
                                try {
                                    EventReporter.reportEvent("u_home_question_submit", null);
                                    org.json.JSONObject responsedJson = new org.json.JSONObject(response);
                                    if (responsedJson.optInt("code") == 1) {
                                        ToastUtils2.showToast(BaseApplication.getContext(), "提交成功", Toast.LENGTH_SHORT);
                                        dialog.dismiss();
                                    } else {
                                        String message = responsedJson.optString("message");
                                        if (!TextUtils.isEmpty(message)) {
                                            ToastUtils2.showToast(BaseApplication.getContext(), message, Toast.LENGTH_SHORT);
                                        }
                                    }
                                } catch (Exception ex) {
                                    Logger.d("DialogHelper", "error:" + ex.getMessage());
                                }
                            }
                        });

            } else {
                Toast.makeText(context, "为了向您提供更有趣的题目，请您回答问题后领取红包", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onContinue();
                }
            }
        });

        // Re-colours the submit button after every answer change so it looks active only when all
        // questions are answered.
        adapter.setListener(new QuestionListAdapter.OnQuestionChangedListener() {
            @Override
            public void onAnswerChanged(int position) {
                if (adapter.isAllAnswered()) {
                    rightView.setBackgroundResource(R.drawable.dialog_ok_btn_yellow1);
                } else {
                    rightView.setBackgroundResource(R.drawable.continue_answer_no_click);
                }
            }
        });

        dialog.show();
    }

    private static void showMarketErrorDialog(Context context, AnswerEntity answerEntity, AnswerCallback callback) {
        // Plain wrong-answer dialog for status 1: its one button dismisses and calls onContinue,
        // and back and outside taps are disabled.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_market_error_layout);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView rightButton = (TextView) dialog.findViewById(R.id.right);

        rightButton.setOnClickListener((v) -> {
            dialog.dismiss();
            if (callback != null) {
                callback.onContinue();
            }
        });
        dialog.show();
    }


    public static void showMarketErrorDialogSimple(Context context, AnswerCallback callback) {
        // Public form of the status-1 wrong-answer dialog that needs no answer entity; the button
        // dismisses and calls onContinue.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_market_error_layout);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView rightButton = (TextView) dialog.findViewById(R.id.right);

        rightButton.setOnClickListener((v) -> {
            dialog.dismiss();
            if (callback != null) {
                callback.onContinue();
            }
        });
        dialog.show();
    }


    private static void showMarketRightDialog(Context context, AnswerEntity answerEntity, AnswerCallback callback) {
        // Plain right-answer dialog for status 1; its one button dismisses and calls onContinue,
        // and back and outside taps are disabled.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_market_right_layout);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView rightButton = (TextView) dialog.findViewById(R.id.right);

        rightButton.setOnClickListener((v) -> {
            dialog.dismiss();
            if (callback != null) {
                callback.onContinue();
            }
        });
        dialog.show();
    }


    public static void showMarketRightDialogSimple(Context context, AnswerCallback callback) {
        // Public form of the status-1 right-answer dialog that needs no answer entity.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_market_right_layout);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView rightButton = (TextView) dialog.findViewById(R.id.right);

        rightButton.setOnClickListener((v) -> {
            dialog.dismiss();
            if (callback != null) {
                callback.onContinue();
            }
        });
        dialog.show();
    }


    private static void showGuideWithdrawDialog(Context context, AnswerEntity answerEntity, AnswerCallback callback) {
        // Guide-to-withdraw dialog used for dialogType 4 when no questionnaire config exists. It
        // highlights the reward in the message and next_extract in the second line. Both buttons
        // only dismiss, and the dismiss listener calls onContinue, so the flow continues however
        // it closes; back and outside taps keep the Dialog defaults here.
        Logger.d("DialogHelper", "submitAnswer showGuideWithdrawDialog");
        EventReporter.reportEvent("u_home_withdraw_dialog_show", null);
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.get_reward_cash);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);

        TextView right = (TextView) dialog.findViewById(R.id.right);
        TextView content = (TextView) dialog.findViewById(R.id.content);
        TextView content2 = (TextView) dialog.findViewById(R.id.content_2);

        String strContent = answerEntity.getDialog_info().getStrMessageInfo();
        try {
            List<SpanTextHelper.SpanItem> spanItems = new ArrayList<>();
            spanItems.add(new SpanTextHelper.SpanItem(
                    "" + answerEntity.getReward(),
                    DensityUtils.sp2px(context, 20),
                    Color.parseColor("#FA6400"), true)
            );
            CharSequence str = SpanTextHelper.buildSpan(context, strContent, spanItems);
            content.setText(str);
        } catch (Exception e) {
            content.setText(strContent);
        }
        // get_reward_text_2 receives next_extract, and that value is highlighted in orange; a span
        // failure falls back to plain text.
        String strContentAll = String.format(context.getResources().getString(R.string.get_reward_text_2), "" + answerEntity.getNext_extract());
        try {
            List<SpanTextHelper.SpanItem> spanItems = new ArrayList<>();
            spanItems.add(new SpanTextHelper.SpanItem(
                    "" + answerEntity.getNext_extract(),
                    DensityUtils.sp2px(context, 20),
                    Color.parseColor("#FA6400"), true)
            );
            CharSequence str = SpanTextHelper.buildSpan(context, strContentAll, spanItems);
            content2.setText(str);
        } catch (Exception e) {
            content2.setText(strContentAll);
        }


        dialog.findViewById(R.id.left).setOnClickListener((v) -> {
            dialog.dismiss();
        });

        right.setOnClickListener((v) -> {
            EventReporter.reportEvent("u_home_withdraw_dialog_close", null);
            dialog.dismiss();
        });


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onContinue();
                }
            }
        });
        dialog.show();
    }

    private static void showForceVideoAd(AnswerEntity answerEntity, boolean showToast, AnswerCallback callback) {
        // Plays a reward video meant to be finished. The full-screen slot is used unless
        // canForceClose is 1, which selects a fixed slot id instead.
        int slotId = AdManager.getFullSlotId();
        //全屏强制关闭
        if (AppConfig.canForceClose == 1) {
            slotId = 1202103;
        }
        // toastMsgFlag "s1" or "s3" shows the server's custom toast when it sent one and ignores
        // showToast; other flags show the plain toast only when showToast is true.
        if(Objects.equals(AppConfig.toastMsgFlag, "s1") || Objects.equals(AppConfig.toastMsgFlag, "s3")) {
            if(!TextUtils.isEmpty(answerEntity.getForce_toast_msg())) {
                showForceRewardToast(answerEntity.getForce_toast_msg());
            }
        } else if (showToast)

                ToastUtils2.showToast(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG);

        EventReporter.reportEvent("b_click_ad_reward_force", null);
        AdManager.getInstance().showRewardVideo(
                new AdManager.RewardListener() {
                    @Override
                    public void onAdShow(String adSource) {

                    }

                    @Override
                    public void onAdError(String message) {

                        if (callback != null) {
                            callback.onContinue();
                        }
                    }

                    // An incomplete video calls onContinue after an optional toast; a complete one
                    // is credited on the server, and onVideoDone runs only from onRewarded.
                    @Override
                    public void onRewardClosed(String adSource, boolean completed, String rewardToken) {
                        if (!completed) {
                            if (showToast) {
                                ToastUtils2.showToast(BaseApplication.getHostContext(), "跳过视频，获取奖励失败", Toast.LENGTH_LONG);
                            }
                            if (callback != null) {
                                callback.onContinue();
                            }
                            return;
                        }
                        RewardRequests.addAdReward(
                                answerEntity.getAd_reward_info().getAd_type(),
                                answerEntity.getAd_reward_info().getTask_order_num(),
                                answerEntity.getAd_reward_info().getTask_level(),
                                answerEntity.getAd_reward_info().getQuestion_id(),
                                rewardToken,
                                new RewardRequests.AdRewardCallback() {
                                    @Override
                                    public void onRewarded() {

                                        if (callback != null) {
                                            callback.onVideoDone();
                                        }
                                    }
                                }
                        );
                    }

                    @Override
                    public void onVideoComplete(String adSource) {

                    }

                },
                slotId, true, null);
    }


    public static void showForceRewardToast(String titleInfo){

        // Centred long toast with HTML text. It needs a live tracked Activity for the inflater and
        // returns silently otherwise; any exception is swallowed, so a bad layout or text simply
        // shows nothing.
        try {
            if(ActivityTracker.getInstance().getActivity() == null || ActivityTracker.getInstance().getActivity().isDestroyed() || ActivityTracker.getInstance().getActivity().isFinishing()) {
                return;
            }
            // The toast is created with the application context but its view is inflated from the
            // tracked Activity.
            Toast toast = new Toast(BaseApplication.getContext());
            View toastView = LayoutInflater.from(ActivityTracker.getInstance().getActivity()).inflate(R.layout.toast_force_reward, null);
            TextView titleInfoView = ((TextView) toastView.findViewById(R.id.tv_reward_gold));

            titleInfoView.setText(Html.fromHtml(titleInfo));


            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();

           HashMap<String, String> params = new HashMap<>();
            EventReporter.reportEvent("click_daily_reward_dialog_video", params);
        }catch (Exception e){

        }

    }

    public static void showExceptionDialog(Context context, String str, AnswerCallback callback) {
        // Error-styled notice with the error sound: str replaces the title when non-empty, and the
        // only button dismisses and calls onContinue.
        EventReporter.reportEvent("b_show_exception_dialog", null);
        AudioPlayer.getMusicPlayer().playRawOnce(context, R.raw.error);
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_error_layout_2);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);

        // 设置弹窗不可取消
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView title_info = (TextView) dialog.findViewById(R.id.tv_strTitleInfo);

        if (!TextUtils.isEmpty(str))
            title_info.setText(str);

        TextView watchAd = (TextView) dialog.findViewById(R.id.ib_watch_ad);

        watchAd.setOnClickListener((v) -> {
            dialog.dismiss();
            if (callback != null) {
                callback.onContinue();
            }
        });
        dialog.show();
    }


    public static SpannableStringBuilder buildPairedRewardText(String strWinAll, Context context, float reward_value, double ratio, double ratioRe, String unit, String reward_type) {
        // 获取本题收入的人民币或者金币
        DecimalFormat form;
        // Builds the streak line from the paired_reward template with three highlighted parts;
        // cash uses two decimals and coins none. Streak "20", reward 10 coins, ratio 0.2 and
        // ratioRe 0.17 give "x20", "20%" and "(2金币)", since 1.7 rounds to 2; a cash reward of 1.00
        // with 0.17 gives "(0.17元)". reward_type must be non-null.
        if (reward_type.equals("cash")) {
            form = new DecimalFormat("#0.00");
        } else {
            form = new DecimalFormat("#0");
        }
        String str1 = "x" + strWinAll;
        // The ratio is shown as a whole percentage: 0.3 gives "30%".
        String str2 = new DecimalFormat("#0").format(ratio * 100) + "%";
        String str3 = "(" + form.format(reward_value * ratioRe) + unit + ")";

        String strAll = String.format(context.getResources().getString(R.string.paired_reward), str1, str2, str3);
        List<SpanTextHelper.SpanItem> list = new ArrayList<>();
        list.add(new SpanTextHelper.SpanItem(str1, DensityUtils.sp2px(context, 16), Color.parseColor("#FFC60B"), true));
        list.add(new SpanTextHelper.SpanItem(str2, DensityUtils.sp2px(context, 16), Color.parseColor("#FFC60B"), true));
        list.add(new SpanTextHelper.SpanItem(str3, DensityUtils.sp2px(context, 16), Color.parseColor("#FFC60B"), true));
        return SpanTextHelper.buildSpan(context, strAll, list);
    }


    public static void showTaskRewardDialog(Context context, AnswerEntity answerEntity, String type) {
        // Shows the task reward through showRewardAdDialog with a title built the same way as in
        // the right-answer dialog. answerEntity and its dialog info must be non-null, since the
        // reward and reward type are read without checks. context must be an Activity, as
        // showRewardAdDialog casts it.
        Logger.d("hxm", "showTaskRewardDialog  answerEntity " + answerEntity);
        if (answerEntity != null && answerEntity.getAd_reward_info() != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("ad_type", answerEntity.getAd_reward_info().getAd_type());
            EventReporter.reportEvent("b_show_task_dialog", map);
        } else {
            EventReporter.reportEvent("b_show_task_dialog", null);
        }
        int rewardNum = (int) answerEntity.getReward();
        double rewardCash = answerEntity.getReward();
        String cashStr = String.format("%.2f", rewardCash);
        //计算+10金币=0.63元现金
        if ("cash".equals(answerEntity.getDialog_info().getReward_type())) {
            rewardNum = 0;
        } else {
            rewardCash = 0;
        }
        String rewardTitle = "";
        if (rewardCash == 0) {
            rewardTitle = "+" + rewardNum + "金币";
        } else if (rewardNum == 0) {
            rewardTitle = "+" + cashStr + "元";
        } else {
            rewardTitle = "+" + rewardNum + "金币=" + cashStr + "元现金";
        }


        // The right-answer sound plays before the reward prompt opens.
        AudioPlayer.getMusicPlayer().playRawOnce(context, R.raw.right);

        UpdateDialogs.showRewardAdDialog(context, rewardTitle, "", type, new UpdateDialogs.RewardCallback() {
            @Override
            public void onRewardClick() {
                // Dismisses through the shared static, which refers to the dialog
                // showRewardAdDialog just built unless another reward prompt has replaced it
                // since.
                if (UpdateDialogs.rewardDialog != null) {
                    UpdateDialogs.rewardDialog.dismiss();
                }
                AnswerDialogHelper.forceWatchVideoAd(answerEntity, type);
            }

            @Override
            public void onCloseClick() {
                if (UpdateDialogs.rewardDialog != null) {
                    UpdateDialogs.rewardDialog.dismiss();
                }
                // Closing may show a task interstitial when show_interaction is 1, and then hands
                // off to AnswerDialogHelper when force_video is 1.
                if (answerEntity.getShow_interaction() == 1) {

                    AdManager.getInstance().showInteractionAd(
                            "task"
                    );
                }
                if (answerEntity != null && answerEntity.getDialog_info() != null && answerEntity.getDialog_info().getForce_video() == 1) {
                    AnswerDialogHelper.handleDialogClick(answerEntity, type);
                }
            }

        });
    }


    public static Dialog showWithdrawGuideDialog(Context context) {
        // Shows the current balance and points the user toward withdrawal. The dialog is shown and
        // also returned; back and outside taps keep the Dialog defaults.
        EventReporter.reportEvent("b_show_new_withdraw_guide", null);
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.withdraw_guide_dialog);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);

        TextView right = (TextView) dialog.findViewById(R.id.right);
        TextView content = (TextView) dialog.findViewById(R.id.content);
        // Coins convert at 100000 per yuan, rounded half-up to two places, are added to cash and
        // printed with Double's default text: 250000 coins and 0.3 cash read 2.8.
        double goldCoinCash = new BigDecimal(UserInfo.getInstance().getGoldCoinBalance() / 100000.0f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        content.setText(Html.fromHtml("当前账户余额：<font color = '#EC5757'>"
                + Double.valueOf(UserInfo.getInstance().getCashBalance() + goldCoinCash) + "</font> 元"));

        // Left posts a refresh event with code 13; right reports the click and posts a page switch
        // to the my-page key.
        dialog.findViewById(R.id.left).setOnClickListener((v) -> {
            EventBus.getDefault().post(new PersonRefreshMessageEvent(13));
            dialog.dismiss();
        });

        right.setOnClickListener((v) -> {
            dialog.dismiss();
            EventReporter.reportEvent("b_withdraw_guide_click", null);
            EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
        });
        dialog.show();
        return dialog;
    }


    public static void showNewUserGuideDialog(Context context, DialogInterface.OnDismissListener listener) {

        // First-use guide naming AppConfig.firstTask as the number of right answers needed to
        // withdraw. The only button reports a click and dismisses, and the caller's listener runs
        // after dismissal when it is non-null.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);
        EventReporter.reportEvent("u_show_new_guid", null);
        dialog.setContentView(R.layout.guide_new_user_dialog2);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.first_task_url);

        imageView.setImageResource(R.drawable.guide_default_img);
        TextView guideText = (TextView) dialog.findViewById(R.id.tv_task_guide);
        // firstTask is concatenated as-is into the sentence.
        guideText.setText("猜对" + AppConfig.firstTask + "道题即可提现");
        TextView right = (TextView) dialog.findViewById(R.id.right);
        right.setOnClickListener((v) -> {
            EventReporter.reportEvent("u_click_new_guid", null);
            dialog.dismiss();
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDismiss(dialogInterface);
                }
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    public static void showVideoRewardToast(String dataObject) {

        // Parses a response whose "data" object maps to AnswerEntity through Gson and shows a
        // short toast with its desc and title. A missing data object or malformed JSON throws
        // inside the try and is swallowed, so nothing appears; a live tracked Activity is also
        // required.
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(dataObject);
            org.json.JSONObject dataJsonObject = jsonObject.optJSONObject("data");
            Gson gson = new Gson();
            AnswerEntity answerEntity = gson.fromJson(dataJsonObject.toString(), AnswerEntity.class);
            if (answerEntity == null) {
                return;
            }
            if(ActivityTracker.getInstance().getActivity() == null || ActivityTracker.getInstance().getActivity().isDestroyed() || ActivityTracker.getInstance().getActivity().isFinishing()) {
                return;
            }
            Toast toast = new Toast(BaseApplication.getContext());
            View toastView = LayoutInflater.from(ActivityTracker.getInstance().getActivity()).inflate(R.layout.toast_ad_video_reward, null);
            ((TextView) toastView.findViewById(R.id.tv_desc)).setText(answerEntity.getDesc());
            ((TextView) toastView.findViewById(R.id.tv_reward_gold)).setText(answerEntity.getDialog_info().getStrTitleInfo());


            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
            HashMap<String, String> params = new HashMap<>();
            EventReporter.reportEvent("click_daily_reward_dialog_video", params);
        } catch (Exception e) {
        }

    }

    public static void showAdRewardToast(String dataObject) {
        // Shows "+<ad_reward>元" in a custom toast. A repeating Timer calls show() at 0 ms and 1000
        // ms, and a second Timer at 1500 ms cancels the toast and the first Timer, so the toast is
        // shown twice over about 1.5 s. Both tasks run on Timer threads rather than the main
        // thread.
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(dataObject);
            org.json.JSONObject dataJsonObject = jsonObject.optJSONObject("data");
            Gson gson = new Gson();
            AnswerEntity answerEntity = gson.fromJson(dataJsonObject.toString(), AnswerEntity.class);
            if (answerEntity == null) {
                return;
            }
            if(ActivityTracker.getInstance().getActivity() == null || ActivityTracker.getInstance().getActivity().isDestroyed() || ActivityTracker.getInstance().getActivity().isFinishing()) {
                return;
            }
            final Toast toast = new Toast(BaseApplication.getContext());
            View toastView = LayoutInflater.from(ActivityTracker.getInstance().getActivity()).inflate(R.layout.toast_ad_video_reward_new, null);
            ((TextView) toastView.findViewById(R.id.tv_reward_gold)).setText("+" + answerEntity.getAd_reward() + "元");

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_SHORT);

            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    toast.show();
                }
            }, 0, 1000);
            new java.util.Timer().schedule(
                    new java.util.TimerTask() {
                        @Override
                        public void run() {
                            toast.cancel();
                            timer.cancel();
                        }
                    },
                    1500
            );

            HashMap<String, String> params = new HashMap<>();
            EventReporter.reportEvent("click_daily_reward_dialog_video", params);
        } catch (Exception e) {
        }

    }

    public static void showAdRewardGoldToast(String dataObject) {
        // Same two-timer toast as showAdRewardToast, carrying the cash reward plus a yb line that
        // is hidden when yb is 0.
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(dataObject);
            org.json.JSONObject dataJsonObject = jsonObject.optJSONObject("data");
            Gson gson = new Gson();
            AnswerEntity answerEntity = gson.fromJson(dataJsonObject.toString(), AnswerEntity.class);
            if (answerEntity == null) {
                return;
            }
            if(ActivityTracker.getInstance().getActivity() == null || ActivityTracker.getInstance().getActivity().isDestroyed() || ActivityTracker.getInstance().getActivity().isFinishing()) {
                return;
            }
            final Toast toast = new Toast(BaseApplication.getContext());
            View toastView = LayoutInflater.from(ActivityTracker.getInstance().getActivity()).inflate(R.layout.toast_ad_video_reward_gold, null);
            ((TextView) toastView.findViewById(R.id.tv_reward_red)).setText("+" + answerEntity.getAd_reward() + "元");
            if (answerEntity.getYb() == 0f) {
                toastView.findViewById(R.id.lay_gold).setVisibility(View.GONE);
            }
            // At most one decimal: yb 12.5 shows "+12.5" and 12.0 shows "+12".
            DecimalFormat form = new DecimalFormat("#0.#");

            ((TextView) toastView.findViewById(R.id.tv_reward_gold)).setText("+" + form.format(answerEntity.getYb()));

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_SHORT);

            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    toast.show();
                }
            }, 0, 1000);
            new java.util.Timer().schedule(
                    new java.util.TimerTask() {
                        @Override
                        public void run() {
                            toast.cancel();
                            timer.cancel();
                            // When the toast closes it posts refresh code 11 with a flag (0 when
                            // yb is 0, else 1) and 30% of yb truncated: 25 gives 7.
                            int goldNum = (int) (answerEntity.getYb() * 0.3);
                            EventBus.getDefault().post(new PersonRefreshMessageEvent(11, answerEntity.getYb() == 0f ? 0 : 1, goldNum));
                        }
                    },
                    1500
            );

            HashMap<String, String> params = new HashMap<>();
            EventReporter.reportEvent("click_daily_reward_dialog_video", params);
        } catch (Exception e) {
        }

    }

    public static void showLuckProgressToast(Context context, QuestionEntity questionEntity) {
        // Shows how many levels remain before the next luck level; requires a live tracked
        // Activity.
        if(ActivityTracker.getInstance().getActivity() == null || ActivityTracker.getInstance().getActivity().isDestroyed() || ActivityTracker.getInstance().getActivity().isFinishing()) {
            return;
        }
        int curLevel = 0;
        int next_level = 0;
        // The current level is can_luck_level when can_luck is 1, otherwise game_level; the next
        // level comes from next_luck_level either way.
        if(questionEntity.getCan_luck() == 1) {
            curLevel = questionEntity.getCan_luck_level();
            next_level = questionEntity.getNext_luck_level();
        }else {
            curLevel = questionEntity.getGame_level();
            next_level = questionEntity.getNext_luck_level();
        }

        // No toast when the current level already equals the next one. With current 3 and next 5
        // the main line highlights "2", and the progress template receives "  3" and "5", with
        // "/5" as the highlighted part.
        if(curLevel != next_level){
            Toast toast = new Toast(BaseApplication.getContext());
            View toastView = LayoutInflater.from(ActivityTracker.getInstance().getActivity()).inflate(R.layout.toast_withdraw_progress, null);
            String titleText = String.format(context.getResources().getString(R.string.withdraw_toast), "" + (next_level - curLevel));

            List<SpanTextHelper.SpanItem> list = new ArrayList<>();
            list.add(new SpanTextHelper.SpanItem(
                    "" + (next_level - curLevel),
                    DensityUtils.sp2px(context, 16),
                    Color.parseColor("#EC5757"), true)
            );
            ((TextView) toastView.findViewById(R.id.tv_toast)).setText(SpanTextHelper.buildSpan(context, titleText, list));

            String titleText1 = String.format(context.getResources().getString(R.string.withdraw_toast_progress), "  " + curLevel, "" + next_level);
            List<SpanTextHelper.SpanItem> list1 = new ArrayList<>();
            list1.add(new SpanTextHelper.SpanItem(
                    "/" + next_level,
                    DensityUtils.sp2px(context, 16),
                    Color.parseColor("#EC5757"), true)
            );
            ((TextView) toastView.findViewById(R.id.tv_progress)).setText(SpanTextHelper.buildSpan(context, titleText1, list1));

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    public static void showAnswerHintDialog(Context context, QuestionEntity.AnswerHint answerHint) {
        // Hint dialog. The title replaces the layout text only when non-empty, and the message
        // label pair shows only with a message. It is not cancellable, so back and outside taps do
        // nothing; both image buttons only dismiss.
        EventReporter.reportEvent("u_show_tips", null);
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_answer_hint);
        dialog.setCancelable(false);

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_2 = (TextView) dialog.findViewById(R.id.tv_2);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
        ImageView img_left = (ImageView) dialog.findViewById(R.id.left);
        ImageView btn_ok = (ImageView) dialog.findViewById(R.id.btn_ok);
        if (!TextUtils.isEmpty(answerHint.getTitle())) {
            tv_title.setText(answerHint.getTitle());
        }
        if (!TextUtils.isEmpty(answerHint.getMsg())) {
            tv_2.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText(answerHint.getMsg());
        } else {
            tv_2.setVisibility(View.GONE);
            tv_msg.setVisibility(View.GONE);
        }
        btn_ok.setOnClickListener((v) -> {
            dialog.dismiss();
        });
        img_left.setOnClickListener((v) -> {
            dialog.dismiss();
        });
        dialog.show();
    }


    public static void showPotDialog(Context context, QuestionEntity.YbBoxInfo ybBox) {
        // Savings-pot dialog in a full-screen window with a 90% dim amount; it is not cancellable,
        // so only the close icon or the action button close it.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_pot);
        dialog.setCancelable(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.9f;
        dialogWindow.setAttributes(lp);

        ImageView ivClose = (ImageView) dialog.findViewById(R.id.img_close);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView tvGold = (TextView) dialog.findViewById(R.id.tv_reward_gold);
        TextView tvHint = (TextView) dialog.findViewById(R.id.tv_hint);
        ImageView ivGet = (ImageView) dialog.findViewById(R.id.img_get);
        HashMap<String, String> params = new HashMap<>();

        // yb_status 1 shows the waiting amount with a claim button; any other status shows the
        // locked amount with a button that only shows a hint toast.
        if (ybBox.getYb_status() == 1) {
            tvGold.setText("" + ybBox.getYb_wait());
            tvHint.setText(Html.fromHtml("当前可领取<font color='#F07474'>元宝</font>，记得提现哦"));
            ivGet.setImageResource(R.drawable.img_pot_btn_get);
            params.put("status", "1");
        } else {
            tvGold.setText("" + ybBox.getYb_lock());
            tvHint.setText(Html.fromHtml("每看完一个视频，都会有<font color='#F07474'>元宝</font>存入存钱罐"));
            ivGet.setImageResource(R.drawable.img_pot_dialog_btn_next);
            params.put("status", "0");
        }
        EventReporter.reportEvent("u_show_pot_dialog", params);
        ivGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The claim requests the "yb_box" reward with empty task fields, a "0" token and
                // no callback, so this dialog gets no result back.
                if (ybBox.getYb_status() == 1) {
                    //请求接口领取存钱罐
                    RewardRequests.addAdReward("yb_box",
                            "",
                            "",
                            "",
                            "0",
                            null
                    );
                    EventReporter.reportEvent("u_click_receive_pot", null);
                } else {
                    showGetPotToast();
                }
            }
        });

        dialog.show();
    }

    public static void showGetPotMoneyToast(int yb) {
        // Shows "+yb" on the same schedule as showAdRewardToast: shown at 0 and 1000 ms, cancelled
        // at 1500 ms; exceptions are swallowed.
        try {
            if (ActivityTracker.getInstance().getActivity() == null || ActivityTracker.getInstance().getActivity().isDestroyed() || ActivityTracker.getInstance().getActivity().isFinishing()) {
                return;
            }
            final Toast toast = new Toast(BaseApplication.getContext());
            View toastView = LayoutInflater.from(ActivityTracker.getInstance().getActivity()).inflate(R.layout.toast_get_pot_money, null);

            ((TextView) toastView.findViewById(R.id.tv_reward_gold)).setText("+" + yb);

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_SHORT);
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    toast.show();
                }
            }, 0, 1000);
            new java.util.Timer().schedule(
                    new java.util.TimerTask() {
                        @Override
                        public void run() {
                            toast.cancel();
                            timer.cancel();
                        }
                    },
                    1500
            );
        } catch (Exception e) {
        }


    }

    public static void showGetPotToast() {

        // Fixed-layout toast on the same show-and-cancel schedule, used when the pot cannot yet be
        // claimed.
        try {
            if (ActivityTracker.getInstance().getActivity() == null || ActivityTracker.getInstance().getActivity().isDestroyed() || ActivityTracker.getInstance().getActivity().isFinishing()) {
                return;
            }

            final Toast toast = new Toast(BaseApplication.getContext());
            View toastView = LayoutInflater.from(ActivityTracker.getInstance().getActivity()).inflate(R.layout.toast_get_pot_money1, null);


            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_SHORT);
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    toast.show();
                }
            }, 0, 1000);
            new java.util.Timer().schedule(
                    new java.util.TimerTask() {
                        @Override
                        public void run() {
                            toast.cancel();
                            timer.cancel();
                        }
                    },
                    1500
            );
        } catch (Exception e) {
        }


    }

    /**
     * 显示权限申请被拒绝的弹窗
     *
     * @param context     Context
     * @param permissions 权限list
     * @return Dialog
     */
    public static Dialog showPermissionNeverAskDialog(Context context, String permissions) {
        // Built but not shown, so the caller must call show(); back is disabled. The permission
        // text replaces the layout text only when non-empty.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_permission_never_ask);

        dialog.setCancelable(false);

        TextView tvPermissionContent = (TextView) dialog.findViewById(R.id.tv_permisstion_content);
        TextView btnClose = (TextView) dialog.findViewById(R.id.btn_close);
        TextView btnOk = (TextView) dialog.findViewById(R.id.btn_ok);

        if (!TextUtils.isEmpty(permissions)) {
            tvPermissionContent.setText(permissions);
        }
        btnOk.setOnClickListener((v) -> {
            // OK opens the app settings and then dismisses; close only dismisses.
            PermissionHelper.openAppSettings(context); // 前往应用设置页面
            dialog.dismiss();
        });

        btnClose.setOnClickListener((v) -> {
            dialog.dismiss();
        });
        return dialog;
    }

    /**
     * 打开用户信息保护弹窗
     *
     * @param context
     */
    public static Dialog showInfoProtectedDialog(Context context, CancelCallback cancelCallback) {
        // Consent dialog returned unshown. OK reports and dismisses; cancel reports and calls
        // cancelCallback but leaves the dialog open. Back still cancels, since only outside taps
        // are disabled.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_open_info_protected_layout);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);
        TextView dialogOk = (TextView) dialog.findViewById(R.id.dialog_ok);
        dialogOk.setOnClickListener(v -> {
            EventReporter.reportEvent("b_click_enter", StatParams.buildParams(null, null, null, null, null));
            dialog.dismiss();
        });

        TextView dialogCancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
        dialogCancel.setOnClickListener(v -> {
            EventReporter.reportEvent("b_click_cancel", StatParams.buildParams(null, null, null, null, null));
            if (cancelCallback != null) {
                cancelCallback.onCancel();
            }
        });
        // 设置超链接文本
        TextView description9 = (TextView) dialog.findViewById(R.id.dialog_description9);

        // The text is assembled in this order: desc9, the privacy link, the "and" string, the
        // agreement link, then desc10.
        SpannableString content1 = new SpannableString(context.getResources().getString(R.string.info_protected_desc9));
        SpannableString content2 = new SpannableString(context.getResources().getString(R.string.and_1));
        SpannableString content3 = new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        SpannableString content4 = new SpannableString(context.getResources().getString(R.string.info_protected_desc10));
        // The privacy span covers its whole string, reports rule_type "privacy" and opens the
        // privacy page in the web activity with a title and a black-title extra; updateDrawState
        // paints it dark red and bold.
        content3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Map<String, String> params = new HashMap<>();
                params.put("rule_type", "privacy");
                EventReporter.reportEvent("u_watch_rule", params);
                Logger.d("danny","close openPop");
                X5WebViewActivity.startWebViewActivity(context, AppConfig.userPrivacyUrl, new X5WebViewActivity.IntentCallback() {
                    @Override
                    public void onCreateIntent(Intent intent) {
                        EventReporter.reportEvent("u_click_show_privacy", null);
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "隐私政策");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#B94646"));
                ds.setFakeBoldText(true);
            }
        }, 0, content3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString content5 = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        // Agreement span: same steps as the privacy span but with rule_type "agreement" and the
        // agreement page.
        content5.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Map<String, String> params = new HashMap<>();
                params.put("rule_type", "agreement");
                EventReporter.reportEvent("u_watch_rule", params);
                Logger.d("danny","close openPop");
                X5WebViewActivity.startWebViewActivity(context, AppConfig.userAgreementUrl, new X5WebViewActivity.IntentCallback() {
                    @Override
                    public void onCreateIntent(Intent intent) {
                        EventReporter.reportEvent("u_click_show_agreement", null);
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "用户协议");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#B94646"));
                ds.setFakeBoldText(true);
            }
        }, 0, content5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        description9.append(content1);
        description9.append(content3);
        description9.append(content2);
        description9.append(content5);
        description9.append(content4);
        // LinkMovementMethod is needed for taps on a ClickableSpan to reach onClick; the
        // long-click listener returns true so the TextView's own long-press handling does not run.
        description9.setMovementMethod(LinkMovementMethod.getInstance());
        description9.setOnLongClickListener(v -> true);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    public static Dialog showLeftRightButtonDialog(Context context,
                                                   String url,
                                                   String apkMame,
                                                   int extraFlag,
                                                   String contentString,
                                                   String desc,
                                                   String leftString,
                                                   String rightString,
                                                   int icon,
                                                   DialogInterface.OnDismissListener listener,
                                                   DialogAction action
    ) {
        // Update prompt. The left button dismisses and calls action.onConfirm; the right button
        // downloads url as apkMame and shows progress inside the same dialog. The dialog is shown
        // and returned, and back and outside taps keep their defaults.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_left_and_right_btn);

        TextView content = (TextView) dialog.findViewById(R.id.content_text);
        TextView leftButton = (TextView) dialog.findViewById(R.id.btn_left);
        TextView rightButton = (TextView) dialog.findViewById(R.id.btn_right);

        RelativeLayout rl_progress = (RelativeLayout) dialog.findViewById(R.id.rl_progress);
        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress);
        TextView tv_progress = dialog.findViewById(R.id.tv_progress);


        if (TextUtils.isEmpty(contentString)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(contentString);
        }

        leftButton.setText(leftString);
        rightButton.setText(rightString);


        TextView dialogDesc = (TextView) dialog.findViewById(R.id.desc);
        if (TextUtils.isEmpty(desc)) {
            dialogDesc.setVisibility(View.GONE);
        } else {
            dialogDesc.setVisibility(View.VISIBLE);
            dialogDesc.setText(desc);
        }
        ImageView dialogIcon = (ImageView) dialog.findViewById(cn.jzvd.R.id.icon);
        // Both -1 and 0 mean no icon.
        if (icon == -1 || icon == 0) {
            dialogIcon.setVisibility(View.GONE);
        } else {
            dialogIcon.setVisibility(View.VISIBLE);
            dialogIcon.setImageResource(icon);

        }
        // The caller's listener is set only when non-null, and it runs after a completed download
        // as well as after the left button.
        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }

        leftButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (action != null) {
                action.onConfirm();

            }

        });

        rightButton.setOnClickListener(v -> {
            // The tap reveals the progress row and switches the label to the downloading text
            // before the download starts.
            rl_progress.setVisibility(View.VISIBLE);
            rightButton.setText(context.getResources().getString(R.string.downloading));
            UpdateChecker.getInstance().downloadApk(url, apkMame, new UpdateChecker.DownloadCallback() {
                @Override
                public void onProgress(int progress, int total) {
                    progressBar.setMax(total);
                    progressBar.setProgress(progress);
                    // Percent from progress over total: 512 of 2048 gives 25%. With both at 0 the
                    // float division yields NaN and Math.round gives 0, so the label reads "0%".
                    tv_progress.setText(Math.round((float) progress / total * 100) + "%");
                }

                @Override
                public void onComplete() {
                    rightButton.setText(context.getResources().getString(R.string.finish));
                    // A finished download sets AppConfig.extraFlagB to 1 only when extraFlag is 1,
                    // then dismisses.
                    if (extraFlag == 1) {
                        AppConfig.extraFlagB = 1;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }


                }

                @Override
                public void onError() {
                    // The button offers the update again, so a tap retries the download.
                    rightButton.setText(rightString);
                }
            });

        });

        dialog.show();
        return dialog;
    }


    public static Dialog showBalanceGoCashDialog(Context context) {
        // Offers to exchange coins for cash in whole thousands; both buttons dismiss, and the
        // dialog is shown and returned.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.balance_go_cash_dialog);


        TextView right = (TextView) dialog.findViewById(R.id.right);

        TextView content = (TextView) dialog.findViewById(R.id.content);
        TextView content2 = (TextView) dialog.findViewById(R.id.content_2);
        // The balance is cut down to a multiple of 1000 by integer division, so 12345 becomes
        // 12000; dividing by goldCoinRate gives the cash figure, printed with Double's default
        // text, which with a rate of 10000 is 1.2.
        long goldCoinBalance = (int) (UserInfo.getInstance().getGoldCoinBalance()) / 1000 * 1000;
        double cashNumber = (double) (goldCoinBalance) / UserInfo.getInstance().goldCoinRate;

        String strContent = String.format(content.getResources().getString(R.string.go_cash_text_1), cashNumber + "");
        String strContentAll = String.format(content.getResources().getString(R.string.go_cash_text_2), goldCoinBalance + "");

        String coin = cashNumber + "";

        List<SpanTextHelper.SpanItem> list = new ArrayList<>();
        list.add(new SpanTextHelper.SpanItem(
                coin,
                DensityUtils.sp2px(context, 20),
                Color.parseColor("#EC5757"), true)
        );

        CharSequence str = SpanTextHelper.buildSpan(context, strContent, list);
        content.setText(str);
        content2.setText(strContentAll);

        dialog.findViewById(R.id.left).setOnClickListener((v) -> {
            dialog.dismiss();
        });

        right.setOnClickListener((v -> {
            dialog.dismiss();

            // Posts the yid and the rounded amount. Code 1 refreshes user info and toasts success,
            // other codes toast the server message inside the fail template, and a network error
            // does nothing.
            RetrofitHttpManager.post("https://api.quizhost.example/behaviors/flash_coin_exchange")
                    .params("yid", UserInfo.getInstance().getYid())
                    .params("amount", "" + goldCoinBalance)
                    .execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            handleResult((String) o);
                        }

                        @Override
                        public void onError(ApiException e) {

                        }

                        public void handleResult(String response) {
                            Logger.d("flashCoinExchange----------", response);
                            try {
                                org.json.JSONObject responseJson = new org.json.JSONObject(response);
                                String msg = responseJson.optString("message");

                                if (responseJson.optInt("code") == 1) {
                                    UserInfo.getInstance().refreshUserInfo();
                                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.flash_coin_exchange_success), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(context.getApplicationContext(),
                                            String.format(context.getString(R.string.flash_coin_exchange_fail), msg), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }));

        dialog.show();

        return dialog;
    }


    /**
     * 提现成功
     */
    public static Dialog showWithdrawSuccessDialog(Context context, WithdrawSuccessEntity withdrawSuccessEntity) {
        // Post-withdrawal dialog, shown and returned. withdrawSuccessEntity must be non-null: the
        // title, content and amounts are read below, and the null check here only skips the
        // report.
        if (withdrawSuccessEntity != null) {
            String withdrawMoney = "" + withdrawSuccessEntity.getCash_num();
            HashMap<String, String> params = new HashMap<>();
            params.put("money", withdrawMoney);
            EventReporter.reportEvent("u_show_withdraw_success_dialog", params);
        }
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.get_reward_cash);

        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);

        TextView right = (TextView) dialog.findViewById(R.id.right);

        TextView content = (TextView) dialog.findViewById(R.id.content);
        String strContent = withdrawSuccessEntity.getTitle();
        List<SpanTextHelper.SpanItem> list = new ArrayList<>();
        list.add(new SpanTextHelper.SpanItem(
                "" + withdrawSuccessEntity.getCash_num(),
                DensityUtils.sp2px(context, 20),
                Color.parseColor("#EC5757"), true)
        );
        CharSequence str = SpanTextHelper.buildSpan(context, strContent, list);
        content.setText(str);

        TextView content2 = (TextView) dialog.findViewById(R.id.content_2);
        //提现成功界面
        String strContentAll = withdrawSuccessEntity.getContent();
        // next_level is highlighted only when its text appears in the content: with next_level 5
        // and a content containing "5", "5" is highlighted; otherwise the content is shown plain.
        if (strContentAll.contains("" + withdrawSuccessEntity.getNext_level())) {
            List<SpanTextHelper.SpanItem> list1 = new ArrayList<>();
            list1.add(new SpanTextHelper.SpanItem(
                    "" + withdrawSuccessEntity.getNext_level(),
                    DensityUtils.sp2px(context, 20),
                    Color.parseColor("#EC5757"), true)
            );
            CharSequence str1 = SpanTextHelper.buildSpan(context, strContentAll, list1);
            content2.setText(str1);
        } else {
            content2.setText(strContentAll);
        }

        // Opening the dialog posts a refresh event with code 0.
        EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
        // Both buttons post a barrage event with the user's nickname, avatar and the withdrawn
        // amount; the right button also opens the answer page and posts a box-guide message before
        // dismissing.
        dialog.findViewById(R.id.left).setOnClickListener((v) -> {
            String name  = UserInfo.getInstance().getNickName();
            String headUrl = UserInfo.getInstance().getAvatarImage();
            EventBus.getDefault().post(new BarrageMessageEvent(1, name, headUrl, withdrawSuccessEntity.getCash_num()));
            dialog.dismiss();
        });

        right.setOnClickListener((v -> {
            String name  = UserInfo.getInstance().getNickName();
            String headUrl = UserInfo.getInstance().getAvatarImage();
            EventBus.getDefault().post(new BarrageMessageEvent(1, name, headUrl, withdrawSuccessEntity.getCash_num()));
            //跳转答题界面
            AnswerPageRouter.openPage("key_answer_page");
            EventBus.getDefault().post(new BoxGuideMessage(1));
            dialog.dismiss();
        }));

        dialog.show();

        return dialog;
    }


    public static Dialog showWxLoginDialog(Context context) {
        // WeChat login dialog with a consent checkbox that starts unchecked. The login-dialog
        // report runs on every call, and the dialog is returned.
        EventReporter.reportEvent("login_dialog_show", null);
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.wx_login_dialog);

        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.setOnDismissListener((dialogInterface) -> {

        });

        // One-element array so the click lambdas can flip the checkbox state.
        boolean[] isChecked = {false};

        ImageView ivCheckBox = dialog.findViewById(R.id.check_box);
        ivCheckBox.setVisibility(View.VISIBLE);
        ivCheckBox.setOnClickListener((v) -> {
            isChecked[0] = !isChecked[0];
            if (isChecked[0]) {
                ivCheckBox.setImageResource(R.drawable.login_check_select);
            } else {
                ivCheckBox.setImageResource(R.drawable.login_check_normal);
            }
        });

        TextView tvDesc = (TextView) dialog.findViewById(R.id.tv_desc);
        // Status 1 hides the description with INVISIBLE, keeping its space.
        if(AppConfig.status == 1){
            tvDesc.setVisibility(View.INVISIBLE);
        }else {
            tvDesc.setVisibility(View.VISIBLE);
        }

        // Login dismisses first. Unchecked, it opens the consent check dialog instead of logging
        // in. Checked, it records the pending login action and sends an auth request with scope
        // snsapi_userinfo; a false return from sendReq shows the install toast.
        dialog.findViewById(R.id.ib_wx_login_btn).setOnClickListener((v) -> {
            dialog.dismiss();
            if (!isChecked[0]) {
                showWxLoginCheckDialog(context);
                return;
            }
            EventReporter.reportEvent("login_dialog_wx_click", null);
            Logger.d("WXTest", "dialog show");

            FileProviderConfig.pendingWeChatAction = "login_weChat";
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state is "state" plus the current milliseconds, so each request carries a
            // different value.
            req.state = "state" + System.currentTimeMillis();
            WeixinShare weixinShare = new WeixinShare(context);
            IWXAPI api = weixinShare.getApi();
            if (api.sendReq(req) == false) {
                Toast.makeText(context, "打开微信失败，请检查微信是否安装！", Toast.LENGTH_SHORT).show();
            }
        });

        TextView tv_user_rules = (TextView) dialog.findViewById(R.id.tv_user_rules);
        setProtocolLinks(context, tv_user_rules);



        if (!(dialog.isShowing() && UserInfo.getInstance().isLoggedIn())) {
            dialog.show();
        }
        ActivateHelper.reportLoginDialogShow();
        return dialog;
    }

    /**
     * 微信登录的弹窗
     *
     * @param context
     */
    private static void showWxLoginCheckDialog(Context context) {
        // Shown when login is tapped without ticking the box. The title gets privacy and agreement
        // links in the same colour as the login text.
        EventReporter.reportEvent("login_dialog_check_show", null);
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.wx_login_check_dialog);

        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);

        // 设置超链接文本
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);

        SpannableString content2 = new SpannableString(context.getResources().getString(R.string.and));
        SpannableString content3 = new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        content3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Logger.d("danny","close openPop");
                X5WebViewActivity.startWebViewActivity(context, AppConfig.userPrivacyUrl, new X5WebViewActivity.IntentCallback() {
                    @Override
                    public void onCreateIntent(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "隐私政策");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#EC5757"));
                ds.setFakeBoldText(true);
            }
        }, 0, content3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString content5 = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        content5.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Logger.d("danny","close openPop");
                X5WebViewActivity.startWebViewActivity(context, AppConfig.userAgreementUrl, new X5WebViewActivity.IntentCallback() {
                    @Override
                    public void onCreateIntent(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "用户协议");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#EC5757"));
                ds.setFakeBoldText(true);
            }
        }, 0, content5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        title.append(content3);
        title.append(content2);
        title.append(content5);
        title.setMovementMethod(LinkMovementMethod.getInstance());
        title.setOnLongClickListener(v -> true);

        // Cancel reopens a fresh login dialog, whose checkbox starts unchecked again.
        dialog.findViewById(R.id.lay_cancel).setOnClickListener((v) -> {
            dialog.dismiss();
            showWxLoginDialog(context);
        });

        // OK starts the WeChat login directly, with the same steps as the checked login button.
        dialog.findViewById(R.id.lay_ok).setOnClickListener((v) -> {

            dialog.dismiss();
            EventReporter.reportEvent("login_dialog_wx_click", null);
            Logger.d("WXTest", "dialog show");

            FileProviderConfig.pendingWeChatAction = "login_weChat";
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "state" + System.currentTimeMillis();
            WeixinShare weixinShare = new WeixinShare(context);
            IWXAPI api = weixinShare.getApi();
            if (api.sendReq(req) == false) {
                Toast.makeText(context, "打开微信失败，请检查微信是否安装！", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * 登录页面设置用户协议,隐私政策链接
     *
     * @param textView
     */
    private static void setProtocolLinks(Context context, TextView textView) {
        // Appends the login consent text with privacy and agreement links to textView. It appends
        // rather than sets, so calling it twice on the same view repeats the text.
        SpannableString content1 = new SpannableString(context.getResources().getString(R.string.login_protected_desc));
        SpannableString content2 = new SpannableString(context.getResources().getString(R.string.and));
        SpannableString content3 = new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        content3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Logger.d("danny","close openPop");
                X5WebViewActivity.startWebViewActivity(context, AppConfig.userPrivacyUrl, new X5WebViewActivity.IntentCallback() {
                    @Override
                    public void onCreateIntent(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "隐私政策");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#EC5757"));
                ds.setFakeBoldText(true);
            }
        }, 0, content3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString content5 = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        content5.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Logger.d("danny","close openPop");
                X5WebViewActivity.startWebViewActivity(context, AppConfig.userAgreementUrl, new X5WebViewActivity.IntentCallback() {
                    @Override
                    public void onCreateIntent(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "用户协议");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#EC5757"));
                ds.setFakeBoldText(true);
            }
        }, 0, content5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.append(content1);
        textView.append(content3);
        textView.append(content2);
        textView.append(content5);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setOnLongClickListener(v -> true);
    }


    public static Dialog showWithdrawSuccess3Dialog(Context context, String money, String cash, String moneyNext,
                                                    DialogInterface.OnDismissListener listener) {

        // Returned unshown, so the caller calls show(). Shows the cash in red and the number of
        // questions until the next withdrawal; both close controls only dismiss, and listener runs
        // on dismiss.
        EventReporter.reportEvent("b_go_draw_dialog2", new HashMap<>());

        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw3_success);

        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);


        TextView tvWithdraw = (TextView) dialog.findViewById(R.id.withdraw_money_title1);
        TextView tvCash = (TextView) dialog.findViewById(R.id.withdraw_money_title2);

        // cash is placed inside the red font tag and moneyNext is concatenated into the
        // questions-left line.
        tvWithdraw.setText(Html.fromHtml(context.getResources().getString(R.string.reward_cash) + " <font color = '#EC5757'>" + cash + "<font> 元"));
        tvCash.setText(SpanTextHelper.parse(context.getResources().getString(R.string.paly_game_next_tips) + " " + moneyNext + " 道题"));

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(listener);


        dialog.findViewById(R.id.cancel).setOnClickListener((v) -> {
            dialog.dismiss();
        });
        dialog.findViewById(R.id.left).setOnClickListener((v) -> {
            dialog.dismiss();
        });

        return dialog;

    }


    public static Dialog showWithdrawSuccess2Dialog(Context context, String money, String cash, String moneyNext,
                                                    DialogInterface.OnDismissListener listener) {

        // Same layout pattern as the third variant and also returned unshown, except cancel also
        // posts a page switch to the answer-page key.
        EventReporter.reportEvent("b_go_draw_dialog2", new HashMap<>());
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw2_success);

        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);


        TextView tvWithdraw = (TextView) dialog.findViewById(R.id.withdraw_money_title1);
        TextView tvCash = (TextView) dialog.findViewById(R.id.withdraw_money_title2);

        tvWithdraw.setText(Html.fromHtml(context.getResources().getString(R.string.reward_cash) + " <font color = '#EC5757'>" + cash + "<font> 元"));
        tvCash.setText(SpanTextHelper.parse(context.getResources().getString(R.string.paly_game_next_tips) + " " + moneyNext + " 道题"));


        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(listener);

        dialog.findViewById(R.id.cancel).setOnClickListener((v) -> {
            dialog.dismiss();
            EventBus.getDefault().post(new MessageEvent(2, "key_answer_page"));
        });
        dialog.findViewById(R.id.left).setOnClickListener((v) -> {
            dialog.dismiss();
        });
        return dialog;

    }


    public static Dialog showWithdrawSuccess1Dialog(Context context, String money, String mwithdrawType, int position,
                                                    DialogInterface.OnDismissListener listener) {

        // Withdrawal confirmation, returned unshown; listener runs on dismiss and both close
        // controls report a cancel.
        EventReporter.reportEvent("b_go_draw_dialog1", new HashMap<>());

        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw1_success);

        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);


        TextView right = (TextView) dialog.findViewById(R.id.withdraw_money_title);

        right.setText(Html.fromHtml(context.getResources().getString(R.string.with_draw_tips) + " <font color = '#EC5757'>" + money + "<font> 元"));

        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.confirm).setOnClickListener((v) -> {
            dialog.dismiss();
            EventReporter.reportEvent("b_go_draw_withdraw", new HashMap<>());
            // Confirm dismisses and then checks money against the cash balance; money must parse
            // as a double or the tap throws NumberFormatException. With balance 0.2, "0.3" is
            // refused with a toast; with balance 10, "0.3" withdraws directly because it is 1 or
            // less, and "5" opens the withdraw screen with its notice.
            if (UserInfo.getInstance().getCashBalance() < Double.parseDouble(money)) {
                Toast.makeText(BaseApplication.getContext(), "余额不足", Toast.LENGTH_SHORT).show();
                return;
            }
            if (Double.parseDouble(money) <= 1) {
                WithdrawUtils.requestWithdraw(ActivityTracker.getInstance().getActivity(), Double.parseDouble(money), "", mwithdrawType, "");
            } else {

                WxWithdrawActivity.enterWithdrawActivity(ActivityTracker.getInstance().getActivity(), money, "温馨提示：按照国家相关规定，您的提现收入将被征收20%的手续费。");
            }
        });

        dialog.setOnDismissListener(listener);
        dialog.findViewById(R.id.cancel).setOnClickListener((v) -> {
            EventReporter.reportEvent("b_go_draw_withdraw_cancel", new HashMap<>());
            dialog.dismiss();
        });
        dialog.findViewById(R.id.left).setOnClickListener((v) -> {
            EventReporter.reportEvent("b_go_draw_withdraw_cancel", new HashMap<>());
            dialog.dismiss();
        });
        return dialog;

    }

    public interface DialogAction {
        /**
         * Called by the left button of showLeftRightButtonDialog after it dismisses.
         */
        void onConfirm();
    }

    public interface RewardCallback {
        /**
         * Called from the reward button of showRewardAdDialog unless RateLimiter throttles the
         * tap. The prompt stays open, so the implementer dismisses it.
         */
        void onRewardClick();

        /**
         * Called after the countdown's label or close icon has dismissed the reward prompt.
         */
        void onCloseClick();
    }


    /**
     * Countdown shared by the right- and wrong-answer dialogs: both set it and read it in their
     * click guards, so one dialog's value affects the other.
     */
    private static int countdownSeconds;

    /**
     * 奖励视频引导弹窗
     *
     * @param context
     * @param realTitle
     * @param strTitle
     * @param dialogType
     * @param callback
     */
    public static void showRewardAdDialog(
            final Context context,
            String realTitle,
            String strTitle,
            String dialogType,
            RewardCallback callback
    ) {
        // Full-screen reward-video prompt. It stores the dialog in rewardDialog, shows it before
        // sizing views, spins a ring, loads a feed ad when the ad area is visible, and unlocks the
        // close controls after about three seconds. context must be an Activity: the cast below
        // throws ClassCastException otherwise.
        Logger.log("showRewardAdDialog strTitleInfo " + strTitle);
        rewardContext = context;

        HashMap<String, String> params = new HashMap<>();
        params.put("dialogType", dialogType);
        EventReporter.reportEvent("b_show_reward_dialog", params);
        // The count starts at 4; the first tick at start() drops it to 3, so the user sees 3s, 2s,
        // 1s and then the final label about three seconds in.
        final int[] my_count_num = {4};
        rewardDialog = new Dialog(context, R.style.BaseDialog);
        rewardDialog.setContentView(R.layout.lottery_popwindow);
        rewardDialog.setCanceledOnTouchOutside(false);
        rewardDialog.setCancelable(false);
        Window window = rewardDialog.getWindow();
        window.setWindowAnimations(R.style.BaseDialog);
        window.setContentView(R.layout.lottery_popwindow);
        // An empty BitmapDrawable replaces the themed window background, so only the layout's own
        // drawables show.
        window.setBackgroundDrawable(new BitmapDrawable());

        ((Activity) context).getWindowManager();
        WindowManager.LayoutParams params1 = rewardDialog.getWindow().getAttributes();
        // The translucent-status flag together with match-parent width and height lets the prompt
        // cover the whole screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        params1.width = WindowManager.LayoutParams.MATCH_PARENT;
        params1.height = WindowManager.LayoutParams.MATCH_PARENT;
        rewardDialog.getWindow().setAttributes(params1);  //设置生效

        if (rewardDialog != null && !rewardDialog.isShowing()) {
            rewardDialog.show();
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        // Card width leaves 40 px of margin in total; the animation is 25/32 of it tall, so 1040
        // px wide gives 812 px (26000 / 32, rounded down), and the ad box is 20 px shorter at 792
        // px.
        cardWidth = screenWidth - 40;

        final TextView goNext = (TextView) rewardDialog.findViewById(R.id.go_next);
        final TextView desc = (TextView) rewardDialog.findViewById(R.id.desc);
        RelativeLayout goWallet = (RelativeLayout) rewardDialog.findViewById(R.id.go_wallet);
        final TextView time = (TextView) rewardDialog.findViewById(R.id.tv_time);
        final ImageView close_img = (ImageView) rewardDialog.findViewById(R.id.close_img);

        TextView desc_tips = (TextView) rewardDialog.findViewById(R.id.desc_tips2);
        ImageView img_type = (ImageView) rewardDialog.findViewById(R.id.img_type);

        ImageView img_run = (ImageView) rewardDialog.findViewById(R.id.img_run);
        ImageView play_img = (ImageView) rewardDialog.findViewById(R.id.play_img);

        TextView tv_desc_color = (TextView) rewardDialog.findViewById(R.id.desc);

        img_run.setBackgroundResource(R.drawable.round_img);  //设置跑马灯
        goWallet.setBackgroundResource(R.drawable.btn_look_video);//修改跳转钱包按钮背景
        tv_desc_color.setTextColor(context.getResources().getColor(R.color.color_FFE085));
        goNext.setText("看视频3-5倍奖励");

        if (!StringUtils.isNotEmpty(strTitle)) {
            desc_tips.setVisibility(View.GONE);

        } else {
            desc_tips.setVisibility(View.VISIBLE);
            desc_tips.setText(strTitle);
        }
        img_type.setBackgroundResource(R.drawable.task_dialog_icon);

        RelativeLayout ad_img = (RelativeLayout) rewardDialog.findViewById(R.id.ad_img);
        LinearLayout ad_view = (LinearLayout) rewardDialog.findViewById(R.id.ad_view);
        LottieAnimationView lottieAnimationView = (LottieAnimationView) rewardDialog.findViewById(R.id.lottie_coin);

        lottieAnimationView.setLayoutParams(new RelativeLayout.LayoutParams(cardWidth, cardWidth * 25 / 32));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cardWidth, cardWidth * 25 / 32 - 20);
        // The ad box sits below the content view with 20 dp side margins converted to pixels.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.content);

        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        Logger.d("hxm" , ">>px " + px);
        layoutParams.setMargins(px,0,px,0);
        ad_img.setLayoutParams(layoutParams);

        // The feed ad is requested only when the layout shows the ad area; a load error is ignored
        // and the area stays empty.
        if (ad_view.getVisibility() == View.VISIBLE) {
            AdManager.getInstance().loadFeedAdAsync(
                    new UnionFeedAd.UnionFeedAdListener() {
                        @Override
                        public void onError(int i, String s) {

                        }

                        @Override
                        public void onLoad(List<UnionFeedAd> list) {
                            // The first entry of a non-null, non-empty list is used.
                            if (list != null && !list.isEmpty() && list.get(0) != null) {

                                // Clears the container and adds the first ad's view before
                                // render() is called.
                                ad_view.removeAllViews();
                                ad_view.addView(list.get(0).getView());
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("dialogType", dialogType);
                                EventReporter.reportEvent("b_show_reward_img", params);

                                list.get(0).render();
                                list.get(0).setDislikeCallback(new UnionFeedAd.DislikeCallback() {
                                    @Override
                                    public void onShow() {

                                    }

                                    @Override
                                    public void onSelected(int position, String s, boolean b) {
                                        Log.d("DialogHelper", "onSelected:" + position + "s=" + s);
                                        // Choosing a dislike reason hides the whole ad image block
                                        // but keeps its space.
                                        ad_img.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onRefuse() {

                                    }
                                });
                                EventReporter.reportEvent("b_ad_feed", StatParams.buildParams(null, null, null, null, null));
                            }
                        }
                    }
            );
        }

        // Endless two-second linear spin around the ring's centre; setFillAfter keeps the last
        // frame if it stops.
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setFillAfter(true);
        ra.setDuration(2000);
        ra.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lir = new LinearInterpolator();
        ra.setInterpolator(lir);
        img_run.startAnimation(ra);
        // The reward title is HTML parsed with the project's span handler.
        desc.setText(HtmlParser.fromHtml(realTitle, new HtmlSpanHandler()));

        goWallet.setOnClickListener(v -> {
            if (!RateLimiter.shouldThrottle()) {
                HashMap<String, String> clickParams = new HashMap<String, String>();
                clickParams.put("dialogType", dialogType);
                EventReporter.reportEvent("b_click_reward_btn", clickParams);
                if (callback != null) {
                    callback.onRewardClick();
                }
            }
        });

        if (my_count_num[0] >= 3) {
            time.setText("3s");
        }
        CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long arg0) {
                my_count_num[0]--;
                // While above zero the label shows the seconds left.
                if (my_count_num[0] > 0) {

                    time.setText(my_count_num[0] + "s");

                } else {
                    time.setText("1倍领取");
                    // GUAGUA_DIALOG, RED_PACK_DIALOG, TASK_DIALOG and TASK_BOX_DIALOG show the
                    // close icon with an empty label; SUCCESS_DIALOG and FAIL_DIALOG hide the icon
                    // and turn the label into a next-step button; other types keep "1倍领取".
                    // dialogType must be non-null.
                    if (dialogType.equals(GUAGUA_DIALOG) || dialogType.equals(RED_PACK_DIALOG) || dialogType.equals(TASK_DIALOG) || dialogType.equals(TASK_BOX_DIALOG)) {
                        time.setText("");
                        close_img.setVisibility(View.VISIBLE);
                    } else if (dialogType.equals(SUCCESS_DIALOG)) {
                        time.setText("领奖,开始下一题");
                        close_img.setVisibility(View.GONE);
                    } else if (dialogType.equals(FAIL_DIALOG)) {
                        time.setText("下一题");
                        close_img.setVisibility(View.GONE);
                    }
                    // The label and icon listeners are attached only now, so taps on them before
                    // the count ends do nothing; both dismiss and call onCloseClick.
                    time.setOnClickListener((v) -> {

                        if (rewardDialog != null) {
                            rewardDialog.dismiss();
                        }
                        if (callback != null) {
                            callback.onCloseClick();
                        }
                    });
                    close_img.setOnClickListener((v) -> {

                        if (rewardDialog != null) {
                            rewardDialog.dismiss();
                        }
                        if (callback != null) {
                            callback.onCloseClick();
                        }
                    });
                    // cancel() stops further ticks once the controls are unlocked.
                    cancel();

                }
            }

            @Override
            public void onFinish() {
            }
        };

        timer.start();
        // Cancelling on dismiss stops ticks that would otherwise run for the timer's whole
        // duration.
        rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                }
            }
        });

    }


    public static void showEvaluationDialog(Context context) {

        // App rating prompt. It is not cancellable, so it closes through the close button or a
        // rating.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_evaluation);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView textView = (TextView) dialog.findViewById(R.id.txt_title_app_star);
        List<SpanTextHelper.SpanItem> list = new ArrayList<>();
        list.add(new SpanTextHelper.SpanItem(
                context.getResources().getString(com.qq.e.R.string.app_name),
                DensityUtils.sp2px(context, 15),
                Color.parseColor("#EC5757"), false)
        );
        // Highlights the app name inside the layout's title text in red.
        textView.setText(SpanTextHelper.buildSpan(context, textView.getText().toString(), list));

        RatingBar appRatingBar = (RatingBar) dialog.findViewById(R.id.rating_bar_app_star);
        View closeImg = dialog.findViewById(R.id.close_click);
        closeImg.setOnClickListener((v) -> {
            dialog.dismiss();
            EventReporter.reportEvent("b_evaluation_cancel", null);
        });

        // 监听评分变化
        appRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Ignores rating changes not made by the user, such as the initial value.
                if (!fromUser) {
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                // A user rating above 3 opens the store page for a fixed package, and lower
                // ratings get a thank-you toast; with half steps 3.5 counts as above 3. Either way
                // the dialog dismisses and the star count is reported.
                if (rating > 3) {
                    GuideUtils.getInstance().openMarket(context, "com.answer.yiwan");
                } else {
                    Toast.makeText(BaseApplication.getContext(), "感谢您的反馈", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
                params.put("star", rating + "");
                EventReporter.reportEvent("b_evaluation_star", params);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                EventReporter.reportEvent("b_evaluation_show", null);
            }
        });
        Logger.d("DialogHelper", "showNewUserDialog dialog.isShowing() " + dialog.isShowing() +
                " JumpGuideUtils.isShowGuideDialog() " + GuideUtils.isShowGuideDialog());
        // Shown only when GuideUtils allows the guide dialog or the channel is one of the four
        // listed names; the channel must be non-null for equals.
        if (!dialog.isShowing() &&
                (GuideUtils.isShowGuideDialog() || GlobalConfig.getInstance().getChannel().equals("vivo")
                        || GlobalConfig.getInstance().getChannel().equals("OPPO")
                        || GlobalConfig.getInstance().getChannel().equals("HUAWEI")
                        || GlobalConfig.getInstance().getChannel().equals("Xiaomi")
                )) {
            dialog.show();
        }
    }

    public static void showTixianTipDialog(Context context, String tip1, String tip2, String tip3, String tip4) {
        // Shows four caller texts in fixed labels; both buttons only dismiss.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_tixian1);

        TextView titleText1 = (TextView) dialog.findViewById(R.id.tips1);
        TextView titleText2 = (TextView) dialog.findViewById(R.id.tips2);
        TextView titleText3 = (TextView) dialog.findViewById(R.id.tips3);
        TextView titleText4 = (TextView) dialog.findViewById(R.id.tips4);

        titleText1.setText(tip1);
        titleText2.setText(tip2);
        titleText3.setText(tip3);
        titleText4.setText(tip4);

        dialog.findViewById(R.id.left).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.findViewById(R.id.tv_answer_right_btn).setOnClickListener((v) -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Single luck-list dialog, reused across calls while the context stays the same.
     */
    public static Dialog luckListDialog;
    /**
     * Context the current luckListDialog was built with; a different context causes a rebuild.
     */
    private static Context luckListContext;


    public static void showLuckListDialog(Context context, LuckListEntry entry) {
        // Any response code other than 1 shows a network error toast and nothing else.
        if (entry.getCode() != 1) {
            ToastUtils2.showToast(context, "网络异常,请稍后再试", Toast.LENGTH_LONG);
            return;
        }
        // The luck list dialog is created once per context and reused. Later calls only rebuild
        // the list and the title, so the close handler stays from the first entry.
        if(luckListDialog == null || luckListContext != context) {
            luckListContext = context;
            EventReporter.reportEvent("u_show_reward_dialog", null);
            luckListDialog = new Dialog(context, R.style.BaseDialog);
            luckListDialog.setContentView(R.layout.lucky_list_dialog);
            luckListDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = luckListDialog.getWindow().getAttributes();

            luckListDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.dimAmount = 0.8f;
            luckListDialog.getWindow().setAttributes(layoutParams);
            luckListDialog.setCanceledOnTouchOutside(false);
            luckListDialog.setCancelable(false);

            // The close icon dismisses through the static, which fires the listener that clears
            // the list's adapter.
            ImageView img_close = (ImageView) luckListDialog.findViewById(R.id.img_close);
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    luckListDialog.dismiss();
                }
            });


            RecyclerView luck_list = (RecyclerView) luckListDialog.findViewById(R.id.luck_list);
            CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            luck_list.setLayoutManager(linearLayoutManager);
            LuckListAdapter adapter = new LuckListAdapter(context, entry.getData().getDay_list());
            luck_list.setAdapter(adapter);
            // Closing the list recycles its rows, which stops their countdowns; showing it again
            // sets a new adapter.
            luckListDialog.setOnDismissListener(dialog -> luck_list.setAdapter(null));

            TextView title = (TextView) luckListDialog.findViewById(R.id.tv_title);
            title.setText(SpanTextHelper.highlight(entry.getData().getTop_desc(), Color.parseColor("#EC5757")));
            luckListDialog.show();
        }else {

            // Reuse path: a new layout manager and adapter are set for the new entry, replacing
            // the null adapter left by the last dismiss.
            RecyclerView luck_list = (RecyclerView)  luckListDialog.findViewById(R.id.luck_list);
            CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            luck_list.setLayoutManager(linearLayoutManager);
            LuckListAdapter adapter = new LuckListAdapter(context, entry.getData().getDay_list());
            luck_list.setAdapter(adapter);
            TextView title = (TextView) luckListDialog.findViewById(R.id.tv_title);
            title.setText(SpanTextHelper.highlight(entry.getData().getTop_desc(), Color.parseColor("#EC5757")));
            luckListDialog.show();
        }

    }

    public static void dismissLuckListDialog(){
        // Dismissing triggers the listener that clears the list's adapter.
        if(luckListDialog != null) {
            luckListDialog.dismiss();
        }
    }

    public static void showLotteryLuckDialog(Context context, LuckRewardEntry.DataBean dataBean){

        // Lottery win animation. The Lottie file from assets plays, the withdraw button and title
        // pop in once it passes 70%, and the dialog becomes cancellable only when the animation
        // ends.
        EventReporter.reportEvent("u_show_reward_anim", null);
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_lottery_luck);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView tv_withdraw = dialog.findViewById(R.id.tv_withdraw);

        View lay_title = dialog.findViewById(R.id.lay_title);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        tv_title.setText(dataBean.getReward_desc());

        tv_withdraw.setOnClickListener((v)-> {
            dialog.dismiss();
            // "tx_small" switches to the my-page key; any other type posts refresh code 9 and
            // shows a balance-too-low toast.
            if(Objects.equals(dataBean.getTx_type(), "tx_small")){
                EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
            }else {
                EventBus.getDefault().post(new PersonRefreshMessageEvent(9));
                ToastUtils2.showToast(BaseApplication.getContext(), "余额不足，答题赚取余额吧～", Toast.LENGTH_LONG);
            }
        });
        LottieAnimationView lav = (LottieAnimationView) dialog.findViewById(R.id.lottieAnimationView);
        lav.setImageAssetsFolder("images_lottie");
        lav.setAnimation("data_lottie.json");
        lav.playAnimation();
        lav.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Logger.d("onAnimationUpdate", valueAnimator.getAnimatedFraction()+  "   ");
                // The visibility check makes the reveal run once even though updates arrive every
                // frame; the 500 ms overshoot scale grows both views from 0 around their centres.
                if (valueAnimator.getAnimatedFraction() > 0.7 && tv_withdraw.getVisibility()  != View.VISIBLE && lay_title.getVisibility()  != View.VISIBLE) {
                    tv_withdraw.setVisibility(View.VISIBLE);
                    lay_title.setVisibility(View.VISIBLE);
                    ScaleAnimation s = new ScaleAnimation(0,1,0,1,Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
                    s.setDuration(500);
                    s.setRepeatCount(0);
                    s.setInterpolator(new OvershootInterpolator());
                    s.setRepeatMode(ScaleAnimation.REVERSE);
                    tv_withdraw.setAnimation(s);
                    lay_title.setAnimation(s);
                }
            }
        });
        lav.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Until the animation ends, back and outside taps are ignored.
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        dialog.show();
    }

    public static void showPairedInfoDialog(Context context, String strInfo) {
        // Info dialog: the HTML text is set only when non-null, the button and the close icon only
        // dismiss, and back and outside taps are off.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_paired_info_s2);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView tv_info = dialog.findViewById(R.id.tv_info);
        if (strInfo != null) {
            tv_info.setText(Html.fromHtml(strInfo));
        }

        Button btn_dismiss = (Button) dialog.findViewById(R.id.btn_dismiss);
        btn_dismiss.setOnClickListener((v) -> {
            dialog.dismiss();
        });
        ImageView img_close = dialog.findViewById(R.id.img_close);
        img_close.setOnClickListener((v) -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    public static void showGuideActivityDialog(Context context, String desc, AnswerCallback callback) {

        // Guide dialog for dialogType 11 with the highlighted message.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.guide_activity_dialog);

        LinearLayout lay_dialog = dialog.findViewById(R.id.lay_dialog);
        ImageView img = dialog.findViewById(R.id.img);

        // limit "s3" picks the second image; equals is called on the field, so it must be
        // non-null.
        if (AppConfig.limit.equals("s3")) {
            img.setBackgroundResource(R.drawable.guide_activity_img2);
        } else {
            img.setBackgroundResource(R.drawable.guide_activity_img);
        }
        TextView guideText = (TextView) dialog.findViewById(R.id.tv_task_guide);
        guideText.setText(SpanTextHelper.highlight(desc, Color.parseColor("#F47961")));
        TextView right = (TextView) dialog.findViewById(R.id.right);

        // The button flies the panel toward the lower right over 600 ms while it fades and shrinks
        // to 10%, then dismisses and calls onSkip.
        right.setOnClickListener(v -> {
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1, 0f);
            // Offsets from the centre: half the screen height minus 46 dp down and half the width
            // minus 45 dp right. At 1080 x 2340 px and density 3 that is 1170 - 138 = 1032 px down
            // and 540 - 135 = 405 px right.
            PropertyValuesHolder trainlateY = PropertyValuesHolder.ofFloat("translationY", 0, ScreenUtils.getScreenHeight(context) / 2 - DensityUtils.dp2px(context, 46));
            PropertyValuesHolder trainlateX = PropertyValuesHolder.ofFloat("translationX", 0, ScreenUtils.getScreenWidth(context) / 2 - DensityUtils.dp2px(context, 45));
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.1f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.1f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(lay_dialog, alpha, trainlateY, trainlateX, scaleX, scaleY);

            animator.setDuration(600);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onSkip();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();

        });


        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    public static void showNoticeContentDialog(Context context, String title, long countDown) {
        // Blocking notice in a full-screen window; the key listener consumes every key, including
        // back.
        Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_notice_content_dialog);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        ImageView iv_exit = dialog.findViewById(R.id.dialog_exist);
        TextView tv_notice = dialog.findViewById(R.id.tv_notice);
        tv_notice.setText(title);
        // A positive countDown hides the exit icon and dismisses after countDown seconds (5 gives
        // 5000 ms), but only if context is an Activity that is not destroyed; with any other
        // context the dismiss never happens.
        if (countDown > 0) {
            iv_exit.setVisibility(View.GONE);
            iv_exit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (context != null && context instanceof Activity && !((Activity) context).isDestroyed()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {

                    }
                }
            }, countDown * 1000);

        } else {
            // Zero or less shows an exit icon that finishes the Activity and then ends the process
            // with System.exit(0).
            iv_exit.setVisibility(View.VISIBLE);
            iv_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (context != null && context instanceof Activity && !((Activity) context).isDestroyed()) {
                            ((Activity) context).finish();
                        }
                        System.exit(0);
                    } catch (Exception e) {

                    }
                }
            });
        }
        dialog.show();
    }

}
