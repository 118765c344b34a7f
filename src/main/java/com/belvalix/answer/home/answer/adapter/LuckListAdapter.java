/*
 * Lists day reward tiers, each row showing the reached and required level, a description and a
 * withdraw button styled by the day's btn_status (0 to 4). Rows with status 2 run a per-holder
 * CountDownTimer from the day's expire_time and post PersonRefreshMessageEvent(8) when it ends.
 * The timer is cancelled on rebind and on recycling, so a holder never runs two. A button click is
 * throttled and reported as "u_click_reward_list". Depending on status, it then shows a toast,
 * POSTs the reach level to claim a reward, or posts a "key_my_page" MessageEvent. A reward
 * response with code 1 refreshes answers, shows the lottery dialog and closes the list dialog.
 */
package com.belvalix.answer.home.answer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.box.R;
import com.liquid.box.message.AnswerRefreshMessageEvent;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.belvalix.answer.home.answer.entity.LuckListEntry;
import com.belvalix.answer.home.answer.entity.LuckRewardEntry;

import com.liquid.box.BaseApplication;
import ad.waterfall.UpdateDialogs;
import org.greenrobot.eventbus.EventBus;
import ad.waterfall.EventReporter;
import ad.waterfall.Logger;
import ad.waterfall.RateLimiter;
import ad.waterfall.TimeFormatter;
import ad.waterfall.ToastUtils2;
import ad.waterfall.TongdunInfoCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LuckListAdapter extends RecyclerView.Adapter {
    /**
     * One entry per row; a null list yields no rows.
     */
    private List<LuckListEntry.DataBean.DayListBean> dayList;
    private Context context;

    public LuckListAdapter(Context context, List<LuckListEntry.DataBean.DayListBean> dayList) {
        this.context = context;
        this.dayList = dayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
       // Every holder comes from createHolder, so the cast to ViewHolder holds.
       bindHolder((ViewHolder) holder, position);
    }

    public ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.luck_list_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindHolder(@NonNull ViewHolder holder, int position) {
        LuckListEntry.DataBean.DayListBean day = dayList.get(position);
        if (day != null) {
            holder.progressView.setText(day.getDay_level());
            holder.totalProgressView.setText("/" + day.getReach_level());
            holder.descView.setText(day.getMiddle_desc());
            // Status picks the button image and colours. Only status 2 shows the timer and only 3
            // shows the line; a value outside 0 to 4 changes none of these views.
            switch (day.getBtn_status()) {
                case 0:
                    holder.withdrawView.setBackgroundResource(R.drawable.luck_no_cash);
                    holder.withdrawView.setText("");
                    holder.timeView.setVisibility(View.GONE);
                    holder.descView.setTextColor(Color.parseColor("#BCBEC4"));
                    holder.lineView.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.withdrawView.setBackgroundResource(R.drawable.luck_withdraw);
                    holder.withdrawView.setText("");
                    holder.timeView.setVisibility(View.GONE);
                    holder.descView.setTextColor(Color.parseColor("#EC5757"));
                    holder.lineView.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.withdrawView.setBackgroundResource(R.drawable.luck_withdraw);
                    holder.withdrawView.setText("");
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.descView.setTextColor(Color.parseColor("#EC5757"));
                    holder.lineView.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.withdrawView.setBackgroundResource(R.drawable.luck_out);
                    holder.withdrawView.setText("");
                    holder.timeView.setVisibility(View.GONE);
                    // The same red as the other statuses with alpha 0x7f, about half opaque.
                    holder.descView.setTextColor(Color.parseColor("#7fEC5757"));
                    holder.lineView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    holder.withdrawView.setBackgroundResource(R.drawable.trasfrom_bg);
                    // Status 4 alone has button text; the other cases clear it, which a reused
                    // holder needs.
                    holder.withdrawView.setText("已提现");
                    holder.timeView.setVisibility(View.GONE);
                    holder.descView.setTextColor(Color.parseColor("#EC5757"));
                    holder.lineView.setVisibility(View.GONE);
                    break;
            }
            // A rebound row stops the countdown of the day it showed before.
            if (holder.countDownTimer != null) {
                holder.countDownTimer.cancel();
                holder.countDownTimer = null;
            }
            // 添加倒计时功能
            if (holder.timeView.getVisibility() == View.VISIBLE) {
                // expire_time is taken as seconds: an expire_time of 90 counts down 90 000 ms in
                // 1-second ticks.
                holder.countDownTimer = new CountDownTimer(day.getExpire_time() * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (millisUntilFinished <= 0) {
                            // 通知刷新界面
                            EventBus.getDefault().post(new PersonRefreshMessageEvent(8));
                        } else {
                            // Integer division truncates, so 59 999 ms remaining is passed as 59
                            // seconds.
                            String time = TimeFormatter.formatDuration(millisUntilFinished / 1000);
                            holder.timeView.setText(time);
                        }
                    }
                    @Override
                    public void onFinish() {
                        // 通知刷新界面
                        EventBus.getDefault().post(new PersonRefreshMessageEvent(8));
                    }
                };
                holder.countDownTimer.start();
            }
            holder.withdrawView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // RateLimiter receives the button's view id, which is the same for every row
                  // since all rows inflate one layout; a throttled click does nothing.
                  if (RateLimiter.shouldThrottle(v.getId())) {
                     return;
                  }
                  Map<String, String> params = new HashMap<>();
                  // item_id is the position captured when this row was bound.
                  params.put("item_id", "" + position);
                  params.put("status", "" + day.getBtn_status());
                  EventReporter.reportEvent("u_click_reward_list", params);
                  // Statuses 3 and 4 are only reported and take no further action.
                  switch (day.getBtn_status()) {
                     case 0:
                        ToastUtils2.showToast(context, day.getToast_desc(), Toast.LENGTH_LONG);
                        break;
                     case 1:
                        // The day's reach_level is sent as the level to claim.
                        requestReward(day.getReach_level());
                        break;
                     case 2:
                        // Only a "tx_small" day closes the list dialog and posts MessageEvent(2,
                        // "key_my_page"); other types only show a toast.
                        if (Objects.equals(day.getTx_type(), "tx_small")) {
                           UpdateDialogs.dismissLuckListDialog();
                           EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
                        } else {
                           ToastUtils2.showToast(BaseApplication.getContext(), "余额不足，快去答题赚取余额吧～", Toast.LENGTH_LONG);
                        }
                        break;
                     default:
                        break;
                  }
               }
            });
        }
    }

    private void requestReward(String level) {
       // POSTs the level; on success the response string goes to handleReward, and errors are left
       // to the base callback.
       RetrofitHttpManager.post("https://answer.example/reward/lucky_day")
             .params("level", level).execute(new TongdunInfoCallBack() {
          @Override
          public void onSuccess(Object result) {
             handleReward((String) result);
          }

          @Override
          public void onError(ApiException e) {
             super.onError(e);
          }

          public void handleReward(String data) {
             // The base callback's onSuccess gets the raw string before it is parsed here.
             super.onSuccess(data);
             try {
                Logger.d("getRewardData", data);
                LuckRewardEntry luckRewardEntry = new Gson().fromJson(data, LuckRewardEntry.class);
                // Only code 1 posts AnswerRefreshMessageEvent(2), shows the lottery dialog with
                // the response data and closes the list dialog; any other code toasts the response
                // message.
                if (luckRewardEntry.getCode() == 1) {
                   EventBus.getDefault().post(new AnswerRefreshMessageEvent(2));
                   UpdateDialogs.showLotteryLuckDialog(context, luckRewardEntry.getData());
                   UpdateDialogs.dismissLuckListDialog();
                } else {
                   ToastUtils2.showToast(BaseApplication.getContext(), luckRewardEntry.getMessage(), Toast.LENGTH_LONG);
                }
             } catch (Exception ex) {
                // Any exception from parsing or the calls after it is only logged, so no toast or
                // dialog appears.
                Logger.d("getRewardData", ex.getMessage());
             }
          }
       });
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // A recycled row stops its countdown; binding it again starts a new one.
        ViewHolder dayHolder = (ViewHolder) holder;
        if (dayHolder.countDownTimer != null) {
            dayHolder.countDownTimer.cancel();
            dayHolder.countDownTimer = null;
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows for a null list, so bindHolder never reads a null dayList.
        return dayList == null ? 0 : dayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView progressView;
        private TextView totalProgressView;
        private TextView descView;
        private TextView withdrawView;
        private TextView timeView;
        private View lineView;
        /**
         * Owned by this row: started in bindHolder for status 2 and cancelled on rebind and in
         * onViewRecycled.
         */
        private CountDownTimer countDownTimer;
        
        public ViewHolder(View root) {
            super(root);
            progressView = root.findViewById(R.id.progress);
            totalProgressView = root.findViewById(R.id.total_progress);
            descView = root.findViewById(R.id.tv_desc);
            withdrawView = root.findViewById(R.id.tv_withdraw);
            timeView = root.findViewById(R.id.tv_time);
            lineView = root.findViewById(R.id.view_line);
        }
    }
}
