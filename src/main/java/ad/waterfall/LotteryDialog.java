/*
 * Shows a full-screen lucky-draw dialog. It fills the prize grid from a cached or fetched list,
 * runs a shared countdown that closes the dialog when it ends, and asks the server for the result
 * when the user clicks. The server's index drives the spin in the view. When the view reports the
 * spin finished, onLotteryFinished dismisses the dialog, posts a refresh event and opens a
 * follow-up dialog chosen by guide mode and reward type. The result fields are kept on the
 * instance between the network reply and the end of the animation.
 */
package ad.waterfall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.belvalix.answer.lottery.LotteryDialogView;
import com.belvalix.answer.lottery.LotteryInfoEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class LotteryDialog extends Dialog implements LotteryDialogView.FinishCallback {

    /**
     * Set only by the second constructor. It is sent with the click event and takes priority when
     * choosing the follow-up dialog.
     */
    private boolean isGuide;
    private Context context;
    /**
     * Set when the user clicks, before the request returns, and passed to the view through
     * setDraw.
     */
    private boolean hasDrawn = false;
    private CountDownListener listener;
    /**
     * Countdown length in milliseconds, passed to startCountDown in onCreate.
     */
    private long countDownMillis;
    /**
     * Sent with the draw request, reported with the success event, and passed to the follow-up
     * dialog in the last branch of onLotteryFinished.
     */
    private int level;

    /**
     * Static, so all dialogs share one timer; starting a countdown in a new dialog cancels the one
     * running for any earlier dialog.
     */
    private static CountDownTimer countDownTimer;

    /**
     * Leaves isGuide false; otherwise identical to the guide constructor.
     */
    public LotteryDialog(Context context, long countDownMillis, int level, DialogInterface.OnDismissListener listener) {
        super(context, R.style.BaseDialog);
        this.countDownMillis = countDownMillis;
        this.level = level;
        this.context = context;
        dismissListener = listener;
    }

    public LotteryDialog(Context context, boolean isGuide, long countDownMillis, int level, DialogInterface.OnDismissListener listener) {
        super(context, R.style.BaseDialog);
        this.isGuide = isGuide;
        this.countDownMillis = countDownMillis;
        this.level = level;
        this.context = context;
        dismissListener = listener;
    }

    /**
     * Never set on this dialog itself; it is only handed to whichever follow-up dialog
     * onLotteryFinished opens.
     */
    private final DialogInterface.OnDismissListener dismissListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lottery);
        // Full-screen window with no decor padding; outside touches cannot close it while the draw
        // is open.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setCanceledOnTouchOutside(false);

        final LotteryDialogView lotteryView = findViewById(R.id.lotteryview);
        // The prize list is cached in AppStateHelper.lotteryInfoList; on a cache miss the grid is
        // filled only when the network reply arrives, and stays empty if the request fails.
        loadLotteryInfo(lotteryView);
        // hasDrawn is still false here on first creation, so the view starts in the undrawn state.
        lotteryView.setDraw(hasDrawn);
        lotteryView.setOnLotteryFinishCallBack(this);

        final TextView countDownText = findViewById(R.id.lucky_count_down);

        // Started before the countdown listener is set at the end of onCreate; the timer's null
        // check skips any tick that arrives without a listener.
        startCountDown(countDownMillis);

        lotteryView.setOnLuckyClickLinster(new LotteryDialogView.LuckyClickListener() {
            @Override
            public void onLuckyClicked(boolean draw) {
                final Map<String, String> map = new HashMap<>();
                map.put("isGuide", isGuide + "");
                EventReporter.reportEvent("b_go_draw_click", map);
                // Marked drawn and passed to the view as soon as the user clicks, not after the
                // server answers.
                hasDrawn = true;
                lotteryView.setDraw(hasDrawn);
                RewardRequests.fetchLuckyDraw(level, new RewardRequests.LuckyDrawCallback() {
                    @Override
                    public void onResult(int rotaryIndex, int next_level, String txType, String reward, String extractType) {
                        UserInfo.getInstance().refreshUserInfo();
                        // Kept for onLotteryFinished, which runs only after the view's spin ends.
                        LotteryDialog.this.rotaryIndex = rotaryIndex;
                        LotteryDialog.this.nextLevel = next_level;
                        LotteryDialog.this.txType = txType;
                        LotteryDialog.this.reward = reward;
                        LotteryDialog.this.extractType = extractType;
                        // The server index is shifted down by one for the view, so rotary_index 3
                        // becomes 2.
                        lotteryView.setmLuckNum(rotaryIndex - 1);
                        lotteryView.startLottery();
                        Map<String, String> map = new HashMap<>();
                        map.put("level", level + "");
                        EventReporter.reportEvent("b_go_draw_success", map);
                    }

                    @Override
                    public void onError(String msg) {
                        // An empty server message is replaced by a fixed fallback text, and the
                        // dialog closes without spinning.
                        ToastUtils2.showToast(BaseApplication.getContext(), TextUtils.isEmpty(msg) ? "抽奖失败" : msg, Toast.LENGTH_LONG);
                        LotteryDialog.this.dismiss();
                    }
                });
            }
        });

        setCountDownListener(new CountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Passed in whole seconds: 65400 ms left gives 65.
                countDownText.setText(TimeFormatter.formatDuration(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // On timeout the view is locked and reset, its click listener removed, the dialog
                // closed and a refresh event posted; the shared timer is then cleared.
                lotteryView.setDraw(true);
                lotteryView.setOnLuckyClickLinster(null);
                lotteryView.resetLottery();
                LotteryDialog.this.setCanceledOnTouchOutside(true);
                LotteryDialog.this.dismiss();
                EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
                cancelCountDown();
            }
        });
    }

    private void loadLotteryInfo(LotteryDialogView lotteryView) {
        // Only an empty cache triggers the request; once a reply succeeds, the list serves every
        // later dialog.
        if (AppStateHelper.lotteryInfoList == null) {
            RetrofitHttpManager.post("http://quiz-api.example/reward/lucky_draw_info").execute(new SimpleCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    handleResponse(result);
                }

                public void handleResponse(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.optInt("code");
                        // Only code 1 fills the cache. Any other code, a missing data object or a
                        // parse error leaves it null, so the next dialog asks again.
                        if (code == 1) {
                            JSONObject data = json.optJSONObject("data");
                            Type listType = new TypeToken<ArrayList<LotteryInfoEntity>>() {
                            }.getType();
                            AppStateHelper.lotteryInfoList = new Gson().fromJson(data.optJSONArray("info").toString(), listType);
                            fillLuckConfigs(lotteryView);
                        }
                    } catch (Exception e) {
                    }
                    Logger.debug("LOTTERY_URL", "result=" + result);
                }

                @Override
                public void onError(ApiException e) {
                }
            });
        } else {
            fillLuckConfigs(lotteryView);
        }
    }

    private void fillLuckConfigs(LotteryDialogView lotteryView) {
        if (null == AppStateHelper.lotteryInfoList) return;
        List<LotteryInfoEntity> gridConfs = new ArrayList<>();
        // The reordering runs only when the server sends fewer than 9 entries, yet it reads
        // indices 0 through 7, so it needs exactly 8; fewer throws IndexOutOfBoundsException. With
        // 9 or more entries gridConfs stays empty.
        if (AppStateHelper.lotteryInfoList.size() < 9) {
            // lay the prizes around the empty center cell (index 4) of the 3x3 grid
            for (int i = 0; i < 9; i++) {
                // Cells are filled row by row, and the server's first eight entries run clockwise
                // around the ring from the top left: entries 0, 1 and 2 go to cells 0, 1 and 2,
                // entry 3 to cell 5, 4 to 8, 5 to 7, 6 to 6 and 7 to 3.
                if (i < 3) {
                    gridConfs.add(i, AppStateHelper.lotteryInfoList.get(i));
                }
                if (i == 3) {
                    gridConfs.add(3, AppStateHelper.lotteryInfoList.get(7));
                }
                if (i == 4) {
                    // Center placeholder with position 5 and empty type and texts.
                    LotteryInfoEntity info = new LotteryInfoEntity();
                    info.setPosition(5);
                    info.setType("");
                    info.setMsg1("");
                    info.setMsg2("");
                    gridConfs.add(4, info);
                }
                if (i == 5) {
                    gridConfs.add(5, AppStateHelper.lotteryInfoList.get(3));
                }
                if (i == 6) {
                    gridConfs.add(6, AppStateHelper.lotteryInfoList.get(6));
                }
                if (i == 7) {
                    gridConfs.add(7, AppStateHelper.lotteryInfoList.get(5));
                }
                if (i == 8) {
                    gridConfs.add(8, AppStateHelper.lotteryInfoList.get(4));
                }
            }

    }

        lotteryView.setLuckConfs(gridConfs);
}

    /**
     * Filled by the draw result and read by onLotteryFinished; these defaults remain if the view
     * finishes without a result.
     */
    private int rotaryIndex = 0;
    private int nextLevel = 0;
    private String reward = "", extractType = "", txType = "";

    /**
     * Any running timer is cancelled first. Zero, negative or Long.MAX_VALUE durations then start
     * no timer, so the dialog does not close by itself. Ticks come every 1000 ms.
     */
    public void startCountDown(long milliInFuture) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (milliInFuture > 0 && milliInFuture != Long.MAX_VALUE) {
            countDownTimer = new CountDownTimer(milliInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (listener != null) {
                        listener.onTick(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Sets the static field to null so a later startCountDown finds nothing to cancel.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    /**
     * Replaces the single listener; the timer reads it on every tick and on finish.
     */
    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    public interface CountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    /**
     * Called by the view when the spin ends. Guide mode is checked first; then a cash or gold tx
     * type, compared ignoring case; anything else looks up the server entry.
     */
    @Override
    public void onLotteryFinished() {
        dismiss();
        EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
        if (isGuide) {
            UpdateDialogs.showWithdrawSuccess3Dialog(context, txType, reward, nextLevel + "", dismissListener).show();
        } else if ("cash".equalsIgnoreCase(txType) || "gold".equalsIgnoreCase(txType)) {
            UpdateDialogs.showWithdrawSuccess2Dialog(context, txType, reward, nextLevel + "", dismissListener).show();
        } else {
            // Without the cached list no follow-up opens, though the dialog is already dismissed
            // and the event posted.
            if (null == AppStateHelper.lotteryInfoList) return;
            // Indexes the server list in its original order, not the reordered grid: rotaryIndex 3
            // reads entry 2.
            LotteryInfoEntity infoEntity = AppStateHelper.lotteryInfoList.get(rotaryIndex - 1);
            // The follow-up opens only when that entry's first message is non-empty.
            if (!infoEntity.getMsg1().isEmpty()) {
                UpdateDialogs.showWithdrawSuccess1Dialog(context, reward, extractType, level, dismissListener).show();
            }
        }
    }
}
