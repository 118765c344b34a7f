/*
 * Header for the answer screen. It shows the counters, a lottery progress bar with a tip, an icon
 * or Lottie animation that opens key_my_page, a streak number drawn from digit images, and a
 * barrage view with an on/off checkbox. The on/off state is saved through PrefsHelper under
 * file_user_data/key_barrage_status, which defaults to true; the checkbox,
 * updateBarrageVisibility, setScrollMessages, resumeBarrage and reopenBarrage all read it.
 * barrageHidden is a separate in-memory flag, set by closeBarrage, that sends the next checkbox
 * click down the reopen path. bindData is the per-question entry point; it calls setScrollMessages
 * and bindLuckProgress only when AppConfig.status is 0.
 */
package com.belvalix.answer.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.liquid.box.R;
import com.liquid.box.message.BarrageMessageEvent;
import com.belvalix.answer.home.answer.entity.QuestionEntity;

import ad.waterfall.AnswerPageRouter;
import com.liquid.box.BaseApplication;
import ad.waterfall.DensityUtils;
import ad.waterfall.UpdateDialogs;
import ad.waterfall.EventReporter;
import ad.waterfall.Logger;
import ad.waterfall.PrefsHelper;
import ad.waterfall.RateLimiter;
import ad.waterfall.SpanTextHelper;
import ad.waterfall.ToastUtils2;
import ad.waterfall.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MusicHeaderView extends LinearLayout {

    /**
     * Public so callers can read or adjust the texts that bindData writes.
     */
    public TextView levelText, totalMusicText, tipsText, progressText, progressAllText;
    private ProgressBar progressBar;
    private LinearLayout guideRedLayout;
    private ImageView redIcon;
    private View backView;
    private Context context;
    public LinearLayout  pairedNumLayout;
    private RelativeLayout pairedView;
    private BarrageView barrageView;
    private ImageView checkboxIcon;
    /**
     * Time of the last accepted click on pairedView, used for a one-second debounce.
     */
    private long lastClickTime = 0;
    public LinearLayout progressLayout;
    private LottieAnimationView redAnim;
    /**
     * Starting at -1 makes the first bind with a non-empty continuous_win draw the digits, as long
     * as total_game_count is not itself -1.
     */
    private int lastTotalGameCount = -1; //上次的总答题数

    // 数字的图片
    private int[] digitIcons = { R.drawable.szero, R.drawable.sone, R.drawable.stwo, R.drawable.sthree, R.drawable.sfour,
            R.drawable.sfive, R.drawable.ssix, R.drawable.sseven, R.drawable.seight, R.drawable.snine };

    public MusicHeaderView(Context context) {
        this(context, null);
    }
    /**
     * While true, a checkbox click takes the reopen path no matter what the saved preference says.
     * reopenBarrage clears it only when the preference is on.
     */
    private boolean barrageHidden = false;// 使用单独的标志
    public MusicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for the dialogs opened from click handlers.
        this.context = context;
        initViews();
    }
    private void initViews() {
        // Inflating with this as the root attaches the answer_header views to this layout, which
        // is why plain findViewById works below.
        View showView = LayoutInflater.from(getContext()).inflate(R.layout.answer_header, this);

        levelText = showView.findViewById(R.id.tv_music_level);
        totalMusicText = showView.findViewById(R.id.tv_total_music);
        progressLayout = showView.findViewById(R.id.layout_progress_answer);
        tipsText = showView.findViewById(R.id.tv_guess_tips);
        progressBar = showView.findViewById(R.id.progress_bar_cg);
        guideRedLayout = showView.findViewById(R.id.layout_guide_red);

        progressText = showView.findViewById(R.id.tv_progress);
        progressAllText = showView.findViewById(R.id.tv_progress_all);
        redIcon = showView.findViewById(R.id.red_cg_icon);
        backView = showView.findViewById(R.id.view_back);

        pairedView = showView.findViewById(R.id.paird_view);
        pairedNumLayout = showView.findViewById(R.id.paird_num);
        redAnim = showView.findViewById(R.id.red_cg_anim);
        // 初始化弹幕视图
        barrageView = findViewById(R.id.barrage_view);

        // 初始化复选框图标
        checkboxIcon = findViewById(R.id.checkbox_icon);

        // 初始化复选框状态
        if (PrefsHelper.getBoolean("file_user_data", "key_barrage_status", true)) {
            checkboxIcon.setImageResource(R.drawable.open_persion_barrage);
        } else {
            checkboxIcon.setImageResource(R.drawable.close_persion_barrage);
        }

        // 设置复选框点击事件
        checkboxIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RateLimiter.shouldThrottle()) {
                    return;
                }

                // The preference is read on every click instead of being cached. The click has
                // three outcomes: hidden means reopen with no event reported, on means turn off,
                // and off means turn on. The last two report an event.
                boolean currentStatus = PrefsHelper.getBoolean("file_user_data", "key_barrage_status", true); // 默认为开启状态

                if (barrageHidden) {
                    // 如果弹幕被完全关闭，点击重新打开
                    barrageHidden = false;
                    barrageView.setVisibility(View.VISIBLE);
                    barrageView.startBarrage();
                    checkboxIcon.setImageResource(R.drawable.open_persion_barrage);
                    PrefsHelper.putBoolean("file_user_data", "key_barrage_status", true);// 保存状态
                } else if (currentStatus) {
                    // 如果是开启状态，则关闭弹幕显示
                    EventReporter.reportEvent("b_click_barrage_close", null);
                    barrageView.setVisibility(View.GONE);  // 隐藏弹幕
                    barrageView.stopBarrage(); // 停止动画
                    checkboxIcon.setImageResource(R.drawable.close_persion_barrage);
                    PrefsHelper.putBoolean("file_user_data", "key_barrage_status", false);// 保存状态
                } else {
                    EventReporter.reportEvent("b_click_barrage_open", null);
                    // 如果是关闭状态，则打开弹幕显示
                    barrageView.setVisibility(View.VISIBLE);
                    barrageView.startBarrage();// 恢复开始动画
                    checkboxIcon.setImageResource(R.drawable.open_persion_barrage);
                    PrefsHelper.putBoolean("file_user_data", "key_barrage_status", true);// 保存状态
                }
            }
        });
        // 根据保存的开关状态控制弹幕显示
        updateBarrageVisibility();
    }

    // 根据开关控制弹幕视图显示
    private void updateBarrageVisibility() {
        // Always makes the checkbox visible again, which undoes hideAll. It only sets the barrage
        // view's visibility and does not start or stop its animation.
        boolean barrage_status = PrefsHelper.getBoolean("file_user_data", "key_barrage_status", true);
        checkboxIcon.setVisibility(VISIBLE);
        if( barrage_status){
            barrageView.setVisibility(VISIBLE); // 弹幕内容由开关控制
        }else{
            barrageView.setVisibility(GONE); // 弹幕内容由开关控制
        }
    }
    // 对外暴露的显示弹幕接口
    public void showBarrage(BarrageMessageEvent barrageMessageEvent) {
        // Adds a single message; the call is silently ignored if barrageView was not found in the
        // layout.
        if (barrageView != null) {
            // 显示弹幕消息
            barrageView.addBarrage(barrageMessageEvent);
        }
    }

    /**
     * Skipped entirely when AppConfig.status == 1. The digits are redrawn only when the total game
     * count changes, so repeated binds of the same question keep the streak that was shown before.
     * A continuous_win value that is not numeric throws NumberFormatException.
     */
    public void bindLuckProgress(QuestionEntity data) {
        if(AppConfig.status == 1){
            return;
        }
        // Makes the streak view visible again even if hideLuckViews or hideAll hid it earlier.
        pairedView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(data.getContinuous_win())) {
            //当总答题数变化时才更新数字
            if (lastTotalGameCount != data.getTotal_game_count()) {
                setNums(Integer.parseInt(data.getContinuous_win()), pairedNumLayout);
                lastTotalGameCount = data.getTotal_game_count();
            }
        } else {
            // An empty streak draws 0 on every call and leaves lastTotalGameCount unchanged.
            setNums(0, pairedNumLayout);
        }
        // A new listener is set on each bind, so the dialog shows the latest data's
        // continuous_content; clicks less than 1000 ms apart are dropped.
        pairedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                UpdateDialogs.showPairedInfoDialog(context, data.getContinuous_content());
            }
        });
    }

    //绑定头部信息
    public void bindData(Context context, QuestionEntity data) {

        // levelText shows total_game_count and totalMusicText shows game_level.
        levelText.setText(data.getTotal_game_count() + "");
        totalMusicText.setText(data.getGame_level() + "");

        //新版参与抽奖
        if (data.getCan_luck() == 1) {
            // In the can-luck state the animation plays and the static icon is hidden. Both have
            // the same click target, so either one that is visible opens key_my_page.
            redAnim.setVisibility(View.VISIBLE);
            redAnim.playAnimation();
            redIcon.setVisibility(View.GONE);
            redAnim.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.reportEvent("u_click_home_chou_jiang", null);
                    AnswerPageRouter.openPage("key_my_page");
                }
            });
            redIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.reportEvent("u_click_home_chou_jiang", null);
                    AnswerPageRouter.openPage("key_my_page");
                }
            });
            // Progress shows can_luck_level out of next_luck_level. For example, 3 and 10 give
            // "3", "/10" and a bar at 3 of 10.
            progressAllText.setText("/" + data.getNext_luck_level());
            progressText.setText(data.getCan_luck_level() + "");
            tipsText.setText("恭喜获得抽奖机会，快去抽取吧");
            // For levels of 5 or less, the second tip overwrites the first.
            if (data.getCan_luck_level() <= 5) {
                tipsText.setText("恭喜获得提现机会，快去提现吧");
            }

            progressBar.setMax(data.getNext_luck_level());
            progressBar.setProgress(data.getCan_luck_level());
            // The empty listener replaces any progress listener set by the other branch in an
            // earlier bind, so clicks on the bar do nothing in this state.
            progressBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


        } else {
            // The animation is stopped as well as hidden, and the static icon takes its place.
            redAnim.setVisibility(View.GONE);
            redAnim.cancelAnimation();
            redIcon.setVisibility(View.VISIBLE);
            redIcon.clearAnimation();
            redIcon.setBackgroundResource(R.drawable.cg_red_bg);
            redIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toast shows next_luck_level minus cur. For example, next_luck_level 10
                    // and game_level 7 give 3.
                    int cur = 0;
                    if (data.getCan_luck() == 1) {
                        cur = data.getCan_luck_level();
                    } else {
                        cur = data.getGame_level();
                    }
                    String toast = String.format(context.getResources().getString(R.string.withdraw_toast), "" + (data.getNext_luck_level() - cur));
                    ToastUtils2.showToastCancelPrevious(BaseApplication.getContext(),
                            toast,
                            Toast.LENGTH_LONG);
                }
            });

            // %1s is a string with a minimum width of 1, which prints non-empty values unchanged.
            String tip = String.format("继续猜对%1s道题，再次%2s哦",
                    "" + data.getNext_extract(), "抽奖");
            // If building the spans throws, only the plain tip is set. The progress texts and bar
            // then keep their earlier values, because the lines that update them sit inside the
            // try block.
            try {
                List<SpanTextHelper.SpanItem> spanList = new ArrayList<>();
                spanList.add(
                        new SpanTextHelper.SpanItem("" + data.getNext_extract(), DensityUtils.spToPx(context, 12.0F),
                                Color.parseColor("#F56868"), true));
                spanList.add(new SpanTextHelper.SpanItem("抽奖", DensityUtils.spToPx(context, 12.0F), Color.parseColor("#F56868"),
                        true));
                tipsText.setText(SpanTextHelper.buildSpannable(context, tip, spanList));
                progressAllText.setText("/" + data.getNext_luck_level());
                progressText.setText(data.getGame_level() + "");
                progressBar.setMax(data.getNext_luck_level());
                progressBar.setProgress(data.getGame_level());
                progressBar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(data.getCan_luck() != 1){
                            if(AppConfig.newGuideFlag == 2){
                                UpdateDialogs.showLuckProgressToast(context, data);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                tipsText.setText(tip);

            }
        }
        // Set in both branches; the tip opens the luck progress toast only when newGuideFlag is 2.
        tipsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppConfig.newGuideFlag == 2){
                    UpdateDialogs.showLuckProgressToast(context, data);
                }
            }
        });

        // The barrage and the streak are bound only when status is 0. For the "game" subject the
        // barrage is hidden after setScrollMessages may have shown it.
        if(AppConfig.status == 0) {
            setScrollMessages(data.getScroll_msg_list());
            if (Objects.equals(data.getSubject_type(), "game")) {
                barrageView.setVisibility(View.GONE);
            }
            //绑定连对信息
            bindLuckProgress(data);
        }
    }

    /**
     * The message list is replaced only when the new one is non-empty. A null or empty list, or
     * the preference being off, stops and hides the barrage while the earlier messages stay inside
     * the view.
     */
    public void setScrollMessages(List<QuestionEntity.ScrollMsgListBean> messages) {
        boolean barrageStatus = PrefsHelper.getBoolean("file_user_data", "key_barrage_status", true); // 默认为开启状态
        // 设置弹幕消息
        if (messages != null && messages.size() > 0) {
            barrageView.setMessages(messages);
        }
        // 根据开关状态和传入的消息集合控制弹幕的开始和隐藏
        if (barrageStatus && messages != null && messages.size() > 0) {
            // Checking isRunning keeps a barrage that is already running from being started again
            // on each bind.
            if( !barrageView.isRunning() ) {
                barrageView.startBarrage(); // begin动画
            }
            barrageView.setVisibility(VISIBLE);  // 显示弹幕
        } else {
            barrageView.stopBarrage(); // end动画
            barrageView.setVisibility(GONE);  // 隐藏弹幕
        }
    }

    /**
     * Hides the header's luck and barrage views and shows backView; the barrage is hidden here but
     * not stopped.
     */
    public void hideAll() {
        tipsText.setVisibility(GONE);
        redIcon.setVisibility(GONE);
        guideRedLayout.setVisibility(GONE);
        pairedView.setVisibility(GONE);
        checkboxIcon.setVisibility(GONE);
        barrageView.setVisibility(GONE);
        redAnim.setVisibility(GONE);
        backView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the tip, the icon and the streak view, and leaves the barrage alone.
     */
    public void hideLuckViews() {

        tipsText.setVisibility(GONE);
        redIcon.setVisibility(GONE);
        pairedView.setVisibility(GONE);
    }

    /**
     * 根据数字去匹配其应该显示的图片
     *
     * @param num 数字
     */
    public void setNums(int num, LinearLayout numsLayout) {

        // num must not be negative, because a negative value indexes digitIcons out of range.
        // Below 10 one image is drawn, below 100 two images, and above that the part over the
        // hundreds is spelled out digit by digit. For example, 1234 gives ge 4, shi 3 and bai
        // "12", drawn as 1, 2, 3, 4. Every digit after the first uses the -5 left margin so the
        // images overlap slightly.
        Logger.debug("MusicHeaderView", ">>setNums num " + num);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = -5;
        // Clears the previous digits so each call draws the number from scratch.
        numsLayout.removeAllViews();
        if (num < 10) {
            ImageView image1 = new ImageView(getContext());
            image1.setBackgroundResource(digitIcons[num]);
            numsLayout.addView(image1);
        } else if (num < 100) {
            int ge = num % 10;
            int shi = num / 10;
            ImageView shiImage = new ImageView(getContext());
            shiImage.setBackgroundResource(digitIcons[shi]);
            ImageView geImage = new ImageView(getContext());
            geImage.setBackgroundResource(digitIcons[ge]);
            numsLayout.addView(shiImage);
            numsLayout.addView(geImage, lp);

        } else {

            int ge = num % 10;
            int shi = num / 10 % 10;
            String bai = String.valueOf(num / 100);

            for (int i = 0; i < bai.length(); i++) {
                ImageView bImage1 = new ImageView(getContext());
                bImage1.setBackgroundResource(digitIcons[bai.charAt(i) - '0']);
                if (i == 0) {
                    numsLayout.addView(bImage1);
                } else {
                    numsLayout.addView(bImage1, lp);
                }
            }
            ImageView shiImage1 = new ImageView(getContext());
            shiImage1.setBackgroundResource(digitIcons[shi]);
            ImageView geImage1 = new ImageView(getContext());
            geImage1.setBackgroundResource(digitIcons[ge]);
            numsLayout.addView(shiImage1, lp);
            numsLayout.addView(geImage1, lp);

        }
    }

    /**
     * Restarts the animation only when the saved preference is on; it does not check barrageHidden
     * or whether any messages are set.
     */
    public void resumeBarrage() {
        boolean barrageStatus = PrefsHelper.getBoolean("file_user_data", "key_barrage_status", true);
        if (barrageView != null&&barrageStatus) {
            barrageView.startBarrage();
        }
    }

    /**
     * Stops the animation whatever the preference says.
     */
    public void pauseBarrage() {
        if (barrageView != null) {
            barrageView.stopBarrage();
        }
    }

    /**
     * Changes only the icon and the flag. The preference is left as is and the barrage is neither
     * stopped nor hidden here, so the next checkbox click takes the reopen path.
     */
    public void closeBarrage(){
        checkboxIcon.setImageResource(R.drawable.close_persion_barrage);
        barrageHidden = true;
    }
    /**
     * With the preference off, barrageHidden stays true, so the next checkbox click still goes
     * through the reopen path, which saves the preference as true.
     */
    public void reopenBarrage(){
        boolean barrageStatus = PrefsHelper.getBoolean("file_user_data", "key_barrage_status", true);
        if(barrageStatus){
            // 弹幕开关为开启时恢复图标和标志
            checkboxIcon.setImageResource(R.drawable.open_persion_barrage);
            barrageHidden = false;
        }
    }

}
