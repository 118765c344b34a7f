/*
 * Shows reward rows in a RecyclerView and maps each RewardInfoEntity's withdraw_type to a view
 * type: 1 becomes 0, 2 becomes 1, 3 becomes 2, and any other value becomes 0. Types 0 and 1 bind a
 * WithdrawHolder. Its CountDownTimer counts the row's second_progress seconds down and rewrites
 * the title and progress bar on each tick, and a pulsing guide image sits on the button. Type 2
 * binds a Withdraw2Holder that shows a fixed count of questions left. Clicks hand the item and a
 * remaining-milliseconds value to AnswerPageRouter.onPersonTaskClick. Each holder owns its timer
 * and animator, and onViewRecycled cancels them.
 */
package com.belvalix.answer.home.me.cash;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.liquid.box.x5Webview.X5WebViewActivity;
import com.belvalix.answer.home.me.entity.RewardInfoEntity;

import ad.waterfall.UserInfo;
import ad.waterfall.AnswerPageRouter;
import ad.waterfall.AppConfig;
import ad.waterfall.UpdateDialogs;
import ad.waterfall.EventReporter;
import ad.waterfall.Logger;
import org.greenrobot.eventbus.EventBus;
import ad.waterfall.PrefsHelper;
import ad.waterfall.TimeFormatter;

import java.util.List;

public class RewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Kept by reference as the caller passed it. A null list gives zero rows in getItemCount and
     * view type 0 in getItemViewType.
     */
    private List<RewardInfoEntity> rewardList;

    /**
     * Written only from the expiring-countdown onTick and handed to the withdraw page on clicks of
     * withdraw_type 3 rows. It is shared by all rows, so it holds whatever the last ticking row wrote, and it
     * stays 0 until the first tick.
     */
    private long remainingMillis;

    public RewardAdapter(List<RewardInfoEntity> list, Context context) {
        rewardList = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view2 = LayoutInflater.from(context).inflate(R.layout.withdraw_item_type_2, null);
        // View type 2 (withdraw_type 3) gets the withdraw_item_type_1 layout in a Withdraw2Holder.
        // Every other type, including the fallback 0, gets withdraw_item_type_2 in a
        // WithdrawHolder.
        if (viewType == 2) {
            View view1 = LayoutInflater.from(context).inflate(R.layout.withdraw_item_type_1, null);
            return new Withdraw2Holder(view1);
        } else {
            return new WithdrawHolder(view2);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is recomputed from the same list, so each bind method's cast matches the holder
        // that onCreateViewHolder built for that type.
        int type = getItemViewType(position);
        if (type == 0 || type == 1) {
            bindWithdrawHolder(viewHolder, position);
        } else if (type == 2) {
            bindWithdraw2Holder(viewHolder, position);
        }
    }

    /**
     * 绑定抽奖进度项（withdraw_type 为 3）
     */
    private void bindWithdraw2Holder(RecyclerView.ViewHolder viewHolder, int position) {
        Withdraw2Holder withdraw2Holder = (Withdraw2Holder) viewHolder;
        Logger.log("RewardAdapter", "handleType2");

        final RewardInfoEntity info = rewardList.get(position);
        if (info == null)
            return;

        // Questions still needed for the next draw are the total minus those done. Example:
        // progress 10 and second_progress 7 give 3. The difference is not clamped.
        String preQ = (info.getProgress() - info.getSecond_progress()) + "";
        String txt = "距离下次<font color = '#F47961'>抽奖</font>机会， 还差 " + "<font color = '#F47961'>" + preQ + "</font> 道题";

        withdraw2Holder.titleText.setText(Html.fromHtml(txt));
        // The bar spans 0 to progress and fills to second_progress, so 7 of 10 shows as 70
        // percent.
        withdraw2Holder.progressBar.setMax(info.getProgress());
        withdraw2Holder.progressBar.setProgress(info.getSecond_progress());
        withdraw2Holder.actionText.setBackgroundResource(R.drawable.lottery_withdraw_btn);

        withdraw2Holder.tipsImage.setOnClickListener(view -> {
            X5WebViewActivity.startWebViewActivity(context, AppConfig.luckyRuleUrl, intent -> {
                intent.putExtra("from", "p_user");
                intent.putExtra("title", "抽奖提现活动");
                intent.putExtra("key_title_color_black", true);
            });
        });

        // 点击按钮
        withdraw2Holder.actionText.setOnClickListener(view -> {
            // Signed-out and guest users get the login dialog and never reach the router. The two
            // reported events differ only in their login suffix.
            if (!UserInfo.getInstance().isLoggedIn() || UserInfo.getInstance().isTourist()) {
                EventReporter.reportEvent("u_click_withdraw1_no_login", null);
                UpdateDialogs.showWxLoginDialog(context);
                return;
            }
            EventReporter.reportEvent("u_click_withdraw1_login", null);
            // This passes the adapter-wide remainingMillis, because a Withdraw2Holder has no timer
            // or per-row value of its own.
            AnswerPageRouter.onPersonTaskClick(context, info, remainingMillis);
        });
    }

    /**
     * 绑定带倒计时的提现项
     */
    private void bindWithdrawHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Logger.log("RewardAdapter", "handleType1");
        WithdrawHolder withdrawHolder = (WithdrawHolder) viewHolder;
        final RewardInfoEntity info = rewardList.get(position);
        if (info == null)
            return;

        // Seeds the row's remaining time from second_progress seconds, so a click before the first
        // tick still passes a value. For example, 90 gives 90000. The 1000L keeps the product a
        // long.
        withdrawHolder.rowRemainingMillis = info.getSecond_progress() * 1000L;
        // withdraw_type 1 gets the expiring text and withdraw_btn_txt2. Type 2 and any unknown
        // type that fell back to view type 0 get the cash text and withdraw_btn_txt3.
        if (info.getWithdraw_type() == 1) {
            bindExpiringCountdown(withdrawHolder, info);
            withdrawHolder.progressBar.setMax(info.getProgress());
            withdrawHolder.progressBar.setProgress(info.getSecond_progress());
            withdrawHolder.actionButton.setBackgroundResource(R.drawable.withdraw_btn_txt2);
        } else {
            bindCashCountdown(withdrawHolder, info);
            withdrawHolder.progressBar.setMax(info.getProgress());
            withdrawHolder.progressBar.setProgress(info.getSecond_progress());

            withdrawHolder.actionButton.setBackgroundResource(R.drawable.withdraw_btn_txt3);
        }

        // 点击按钮
        withdrawHolder.actionButton.setOnClickListener(view -> {
            hideGuide(withdrawHolder);
            EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
            AnswerPageRouter.onPersonTaskClick(context, info, withdrawHolder.rowRemainingMillis);
        });

        // Runs on every bind. It starts a fresh pulse on this holder and cancels any earlier one.
        showGuide(withdrawHolder);
    }

    /**
     * Does nothing once the guide is GONE, so the cancel and the preference write happen once for
     * each time showGuide made it visible.
     */
    private void hideGuide(WithdrawHolder withdrawHolder) {
        if (withdrawHolder.guideImage.getVisibility() == View.VISIBLE) {
            withdrawHolder.guideImage.clearAnimation();
            if (withdrawHolder.guideAnimator != null) {
                withdrawHolder.guideAnimator.cancel();
                withdrawHolder.guideAnimator = null;
            }
            withdrawHolder.guideImage.setVisibility(View.GONE);

            //用户已点击引导按钮
            PrefsHelper.putBoolean("file_answer_data", "key_second_use_step", false);
        }
    }

    /**
     * Both scale animators swing from 1.0 to 1.15 and back, and the set's 500 ms duration applies
     * to each of them. Because both repeat forever, the set never ends by itself. Only hideGuide,
     * onViewRecycled or the next showGuide cancels it.
     */
    private void showGuide(WithdrawHolder withdrawHolder) {
        withdrawHolder.guideImage.setVisibility(View.VISIBLE);

        AnimatorSet as = new AnimatorSet();
        ObjectAnimator OAnimX = ObjectAnimator.ofFloat(withdrawHolder.guideImage, "scaleX", 1.0f, 1.15f, 1.0f);
        ObjectAnimator OAnimY = ObjectAnimator.ofFloat(withdrawHolder.guideImage, "scaleY", 1.0f, 1.15f, 1.0f);

        int animNum = ValueAnimator.INFINITE;
        OAnimX.setRepeatCount(animNum);
        OAnimY.setRepeatCount(animNum);
        as.setDuration(500);
        as.setInterpolator(new DecelerateInterpolator());
        as.play(OAnimX).with(OAnimY);
        // Raises the image above its siblings so the pulse is drawn over the row.
        withdrawHolder.guideImage.bringToFront();
        // Cancels the earlier animator before replacing it, which keeps at most one pulse per
        // holder.
        if (withdrawHolder.guideAnimator != null) {
            withdrawHolder.guideAnimator.cancel();
        }
        withdrawHolder.guideAnimator = as;
        as.start();
    }

    private void bindExpiringCountdown(WithdrawHolder withdrawHolder, RewardInfoEntity info) {
        String txt = "本次抽奖机会即将失效, 剩余<font color = '#F47961'>" + TimeFormatter.formatDuration(info.getSecond_progress()) + "</font>";

        withdrawHolder.titleText.setText(Html.fromHtml(txt));
        // At zero seconds the text stays static, and any timer left from an earlier binding of
        // this recycled holder is cancelled so it cannot tick with another item's data.
        if (info.getSecond_progress() == 0) {
            if (null != withdrawHolder.countDownTimer) {
                withdrawHolder.countDownTimer.cancel();
                withdrawHolder.countDownTimer = null;
            }
        } else {
            if (null != withdrawHolder.countDownTimer) {
                withdrawHolder.countDownTimer.cancel();
                withdrawHolder.countDownTimer = null;
                Logger.log("RewardAdapter", "withdrawHolder.cdt");
            }
            // Runs for second_progress seconds and ticks every 1000 ms. onTick receives the
            // milliseconds that remain.
            withdrawHolder.countDownTimer = new CountDownTimer(info.getSecond_progress() * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Whole seconds, rounded down: 59999 ms gives 59. A tick with under one second
                    // left gives 0.
                    int timeLeft = (int) (millisUntilFinished / 1000);
                    Logger.log("RewardAdapter", "timeLeft=" + timeLeft);
                    // onFinish is empty, so the refresh event is posted only from a tick that
                    // lands under one second.
                    if (timeLeft == 0) {
                        EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
                    }
                    if (timeLeft < 0)
                        return;

                    // The row's copy feeds this row's click, and the shared copy feeds
                    // Withdraw2Holder clicks.
                    remainingMillis = millisUntilFinished;
                    withdrawHolder.rowRemainingMillis = millisUntilFinished;
                    String txt = "本次抽奖机会即将失效, 剩余<font color = '#F47961'>" + TimeFormatter.formatDuration(timeLeft) + "</font>";
                    // The bar fills by elapsed seconds. With progress 60 and 45 seconds left, it
                    // sits at 15.
                    withdrawHolder.progressBar.setProgress((info.getProgress() - timeLeft));
                    withdrawHolder.titleText.setText(Html.fromHtml(txt));
                }

                public void onFinish() {
                }
            };
            withdrawHolder.countDownTimer.start();
        }
    }

    private void bindCashCountdown(WithdrawHolder withdrawHolder, RewardInfoEntity info) {
        String formatGetTime = TimeFormatter.formatDuration(info.getSecond_progress());
        // cash_num is inserted as the string the entity holds, with no number formatting.
        String txt = "可提现<font color = '#F47961'>" + info.getCash_num() + "</font>元， <font color = '#F47961'>" + formatGetTime + "</font>后失效";
        withdrawHolder.titleText.setText(Html.fromHtml(txt));
        if (info.getSecond_progress() == 0) {
            if (null != withdrawHolder.countDownTimer) {
                withdrawHolder.countDownTimer.cancel();
                withdrawHolder.countDownTimer = null;
            }
        } else {
            if (null != withdrawHolder.countDownTimer) {
                withdrawHolder.countDownTimer.cancel();
                withdrawHolder.countDownTimer = null;
            }

            // Same timer scheme as bindExpiringCountdown, but it does not update remainingMillis.
            // Clicks on cash rows pass the row's own remaining time instead.
            withdrawHolder.countDownTimer = new CountDownTimer(info.getSecond_progress() * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    int timeLeft = (int) (millisUntilFinished / 1000);
                    if (timeLeft == 0) {
                        EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
                    }
                    String formatGetTime = TimeFormatter.formatDuration(timeLeft);
                    String txt = "可提现<font color = '#F47961'>" + info.getCash_num() + "</font>元， <font color = '#F47961'>" + formatGetTime + "</font>后失效";
                    withdrawHolder.rowRemainingMillis = millisUntilFinished;
                    withdrawHolder.progressBar.setProgress((info.getProgress() - timeLeft));

                    withdrawHolder.titleText.setText(Html.fromHtml(txt));
                }

                public void onFinish() {
                }
            };
            withdrawHolder.countDownTimer.start();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return rewardList == null ? 0 : rewardList.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        // A recycled row stops its countdown and pulse; binding it again starts new ones.
        if (viewHolder instanceof WithdrawHolder) {
            WithdrawHolder withdrawHolder = (WithdrawHolder) viewHolder;
            if (withdrawHolder.countDownTimer != null) {
                withdrawHolder.countDownTimer.cancel();
                withdrawHolder.countDownTimer = null;
            }
            if (withdrawHolder.guideAnimator != null) {
                withdrawHolder.guideAnimator.cancel();
                withdrawHolder.guideAnimator = null;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (rewardList == null)
            return 0;
        // withdraw_type 0 or any unknown value falls through to view type 0, so bindWithdrawHolder
        // draws it as a cash row.
        if (rewardList.get(position).getWithdraw_type() == 1) {
            return 0;
        } else if (rewardList.get(position).getWithdraw_type() == 2) {
            return 1;
        } else if (rewardList.get(position).getWithdraw_type() == 3) {
            return 2;
        }
        return 0;
    }

    /**
     * Holds a countdown row. countDownTimer and guideAnimator belong to this holder, are replaced
     * on each bind and are cancelled on recycle.
     */
    public final class WithdrawHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView guideImage;
        public ProgressBar progressBar;
        public ImageButton actionButton;
        public CountDownTimer countDownTimer = null;
        public AnimatorSet guideAnimator = null;
        /**
         * Seeded from second_progress on bind, overwritten on each tick, and passed to the router
         * when this row is clicked.
         */
        public long rowRemainingMillis;

        public WithdrawHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.tv_task_title);
            actionButton = (ImageButton) v.findViewById(R.id.ib_task_btn);
            progressBar = (ProgressBar) v.findViewById(R.id.task_progress);
            guideImage = (ImageView) v.findViewById(R.id.img_guide_item);
        }
    }

    /**
     * Holds a lottery-progress row. actionText uses the same id, ib_task_btn, that WithdrawHolder
     * reads as an ImageButton, but here it comes from the other layout as a TextView.
     */
    public final class Withdraw2Holder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ProgressBar progressBar;
        public TextView actionText;
        public ImageView tipsImage;

        public Withdraw2Holder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.tv_task_title);
            actionText = (TextView) v.findViewById(R.id.ib_task_btn);
            progressBar = (ProgressBar) v.findViewById(R.id.task_progress);
            tipsImage = (ImageView) v.findViewById(R.id.tv_extract_tips);
        }
    }

}
