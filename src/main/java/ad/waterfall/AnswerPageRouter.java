/*
 * Routes clicks from the task list and the personal page. A task click is reported first. It then
 * either opens the "my" page through an EventBus page event, or, after throttling and login
 * checks, posts the task to the server and shows a reward dialog built from the returned data. A
 * personal-page click branches on withdraw type: 1 opens a lottery dialog, while 2 and 3 check
 * login and cash balance (3 also checks answer progress) and then open the withdraw screen or
 * request the withdrawal directly. Page switches are posted as MessageEvent type 2 on the default
 * EventBus.
 */
package ad.waterfall;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.box.BaseApplication;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.belvalix.answer.home.answer.entity.AnswerEntity;
import com.belvalix.answer.home.me.entity.RewardInfoEntity;
import com.belvalix.answer.home.me.withdraw.WxWithdrawActivity;
import com.belvalix.answer.home.task.entity.TaskEntity;

import java.util.HashMap;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class AnswerPageRouter {

    /**
     * 点击任务条目
     */
    public static void onTaskItemClick(final Context context, TaskEntity.CgTaskListBean taskEntity) {
        // The event is reported with tab fixed to 0 before routing, so a click is counted even if
        // it is later throttled or stopped by the login check.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", taskEntity.getType());
        map.put("tab", String.valueOf(0));
        EventReporter.reportEvent("b_click_task_item", map);
        // getType must not be null, since a String switch on null throws NullPointerException.
        switch (taskEntity.getType()) {
            case "go_extract":
                openMyPage();
                break;
            default:
                saveCgTask(context, taskEntity);
                break;
        }
    }

    /**
     * 保存任务
     */
    private static void saveCgTask(final Context context, final TaskEntity.CgTaskListBean cgTaskListBean) {

        // Returns without any feedback when RateLimiter.shouldThrottle reports true.
        if (RateLimiter.shouldThrottle()) {
            return;
        }

        // Logged-out users and tourists get the login dialog instead of the request.
        if (!UserInfo.getInstance().isLoggedIn() || UserInfo.getInstance().isTourist()) {
            UpdateDialogs.showWxLoginDialog(context);
            return;
        }

        // task_id is sent as a string by concatenating it with the empty string.
        RetrofitHttpManager.post("http://api.example/tasks/save_cg_task")
                .params("task_id", cgTaskListBean.getTask_id() + "")
                .params("task_type", cgTaskListBean.getType())
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object responseText) {
                        String text = (String) responseText;
                        try {
                            JSONObject result = new JSONObject(text);
                            // Code 1 marks success: the data object is parsed with Gson into an
                            // AnswerEntity, user info is refreshed, and the reward dialog opens
                            // with the TASK_DIALOG type. Any other code shows the server message,
                            // if it is non-empty, through the toast helper that cancels the
                            // previous toast.
                            if (result.optInt("code") == 1) {
                                AnswerEntity answerEntity = new Gson().fromJson(result.optJSONObject("data").toString(), AnswerEntity.class);
                                UserInfo.getInstance().refreshUserInfo();
                                UpdateDialogs.showTaskRewardDialog(context, answerEntity, UpdateDialogs.TASK_DIALOG);
                            } else {
                                String message = result.optString("message");
                                if (!TextUtils.isEmpty(message)) {
                                    ToastUtils2.showToastCancelPrevious(BaseApplication.getContext(), message, Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (Exception e) {
                            // Malformed JSON, a missing data object (calling toString on null) and
                            // a failed Gson parse all end here, and they are only logged.
                            Logger.log("TaskItemClick", "saveCgTask error:" + e.getMessage());
                        }

                    }

                    // Network errors are ignored, so the user sees no feedback.
                    @Override
                    public void onError(ApiException e) {
                    }
                });
    }

    /**
     * 跳转到“我的”Tab
     */
    public static void openMyPage() {
        EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));

    }

    /**
     * General form of openMyPage, where the caller chooses the page key.
     */
    public static void openPage(String page) {
        EventBus.getDefault().post(new MessageEvent(2, page));
    }

    /**
     * 点击页面模块按钮logic:
     * 1、已登录、非游客，点击抽奖
     * 2、已登录、非游客，有足够余额，提交提现申请
     * 3、答题进度满足条件，已登录、非游客，有足够余额，提交提现申请
     */
    public static void onPersonTaskClick(final Context context, RewardInfoEntity entity, long killTime) {
        // The whole switch is wrapped so that a null entity, a cash_num that Double.parseDouble
        // cannot read, or any other runtime failure is logged instead of escaping the click
        // handler. Withdraw types other than 1, 2 and 3 do nothing.
        try {
            switch (entity.getWithdraw_type()) {
                case 1:
                    //抽奖
                    if (RateLimiter.shouldThrottle()) {
                        return;
                    }

                    if (!UserInfo.getInstance().isLoggedIn() || UserInfo.getInstance().isTourist()) {
                        UpdateDialogs.showWxLoginDialog(context);
                        return;
                    }

                    EventReporter.reportEvent("u_click_chou_jiang_me", null);
                    // killTime and the level go to the dialog, and on dismiss a
                    // PersonRefreshMessageEvent(0) is posted on EventBus.
                    LotteryDialog lotteryDialog = new LotteryDialog(context, killTime, entity.getLevel(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
                        }
                    });
                    lotteryDialog.show();
                    break;
                case 2:
                    //提现
                    if (!UserInfo.getInstance().isLoggedIn() || UserInfo.getInstance().isTourist()) {
                        UpdateDialogs.showWxLoginDialog(context);
                        return;
                    }
                    // The balance must cover cash_num. For example, a balance of 0.5 with cash_num
                    // "1" shows the insufficient-balance toast and stops.
                    if (UserInfo.getInstance().getCashBalance() < Double.parseDouble(entity.getCash_num())) {
                        Toast.makeText(BaseApplication.getContext(), "余额不足", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Amounts above 1 open the withdraw screen with the entity's fields and the
                    // source tag my_withdraw_task_2. Amounts of 1 or less are requested directly,
                    // with empty strings for the two middle arguments; for example, "0.3" goes
                    // straight to requestWithdraw.
                    if (Double.parseDouble(entity.getCash_num()) > 1) {
                        // The activity comes from ActivityTracker, not from the context passed in.
                        WxWithdrawActivity.startWithDrawActivity(ActivityTracker.getInstance().getActivity(), Double.parseDouble(entity.getCash_num()), "my_withdraw_task_2", entity.getType(), entity.getWithdraw_tips(),
                                entity.getMutable_fields(), entity.getNeed_fields(), entity.getReject_desc(), entity.getClause(), entity.getClause_url(),entity.getExtract_id(),false);

                    } else {
                        WithdrawUtils.requestWithdraw(ActivityTracker.getInstance().getActivity(), Double.parseDouble(entity.getCash_num()), "", "", entity.getExtract_id());
                    }
                    break;
                case 3:
                    //提现
                    if (!UserInfo.getInstance().isLoggedIn() || UserInfo.getInstance().isTourist()) {
                        UpdateDialogs.showWxLoginDialog(context);
                        return;
                    }
                    // Type 3 also needs second_progress to reach progress. For example, progress
                    // 10 with second_progress 7 shows a toast with the count 3 and stops.
                    if (entity.getSecond_progress() < entity.getProgress()) {
                        String text = "还差" + (entity.getProgress() - entity.getSecond_progress()) + "道题即可抽奖";
                        ToastUtils2.showToastCancelPrevious(BaseApplication.getContext(), text, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (UserInfo.getInstance().getCashBalance() < Double.parseDouble(entity.getCash_num())) {
                        ToastUtils2.showToastCancelPrevious(BaseApplication.getContext(), "余额不足", Toast.LENGTH_SHORT);
                        return;
                    }
                    // The same split at 1 as in type 2, but with the source tag
                    // my_withdraw_task_3.
                    if (Double.parseDouble(entity.getCash_num()) > 1) {
                        WxWithdrawActivity.startWithDrawActivity(ActivityTracker.getInstance().getActivity(), Double.parseDouble(entity.getCash_num()), "my_withdraw_task_3", entity.getType(), entity.getWithdraw_tips(),
                                entity.getMutable_fields(), entity.getNeed_fields(), entity.getReject_desc(), entity.getClause(), entity.getClause_url(),entity.getExtract_id(),false);

                    } else {
                        WithdrawUtils.requestWithdraw(ActivityTracker.getInstance().getActivity(), Double.parseDouble(entity.getCash_num()), "", "", entity.getExtract_id());
                    }


                    break;
            }
        } catch (Exception e) {
            Logger.log("TaskItemClick", "onPersonTaskClick error:" + e.getMessage());
        }
    }


}
