/*
 * Starts a cash withdrawal to WeChat for the current user. A pre-click event is always reported
 * first. A user with no stored WeChat openId only gets an authorization request sent to WeChat. A
 * non-positive amount or a throttled call does nothing more. Otherwise the withdrawal is POSTed,
 * and the server's JSON reply decides between a success dialog and an error toast. Results go
 * through trackWithdrawEvent, tagged with the shared withdrawFrom value.
 */
package ad.waterfall;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.liquid.box.BaseApplication;
import com.belvalix.answer.home.HomeActivity;
import com.belvalix.answer.home.me.withdraw.WithdrawSuccessEntity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawUtils {

    /**
     * Passed as withdraw_from on every event this class reports.
     */
    private static String withdrawFrom = "p_user";

    /**
     * Any exception is swallowed, so a reporting failure can never break the withdrawal flow.
     * box_tx_type is added only when boxTxType is non-empty.
     */
    private static void trackWithdrawEvent(String eventId, String withdrawType, String money, String errorMsg, String code, boolean isSuccess, String withdrawFrom, String boxTxType) {
        try {
            HashMap params = StatParams.buildParams(null, null,
                    null, null, null);
            params.put("withdraw_money", money);
            params.put("withdraw_error", errorMsg);
            params.put("withdraw_type", withdrawType);

            // The boolean is sent as the string "true" or "false".
            params.put("withdraw_success", isSuccess + "");
            params.put("withdraw_from", withdrawFrom);
            params.put("withdraw_code", code);
            if (!TextUtils.isEmpty(boxTxType)) {
                params.put("box_tx_type",boxTxType);
            }
            EventReporter.reportEvent(eventId, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void requestWithdraw(Activity activity, double money, String boxTxType, String extractType, String extractId) {

        // Delegates with formType 0.
        requestWithdrawWithType(activity, money, boxTxType, extractType, extractId, 0);
    }


    public static void requestWithdrawWithType(Activity activity, final double money, final String boxTxType, String extractType, String extractId,
                                               final int formType) {
        // Reported before any check, with success false and an empty error and code.
        trackWithdrawEvent("u_click_withdraw_pre", "wx", money + "", "", "", false, withdrawFrom,boxTxType);
        String weixinId = UserInfo.getInstance().getWechatOpenId();
        Logger.debug("WithdrawReuqestUtils", "weixinId=" + weixinId);
        // On this branch no withdrawal request is sent; only the WeChat authorization is started.
        if (TextUtils.isEmpty(weixinId)) {
            try {
                //如果没有,先获取微信授权
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The current milliseconds give each authorization request its own state value.
                req.state = "state" + System.currentTimeMillis();

                // Constructing WeixinShare also replaces the static api. sendReq returns false
                // when WeChat could not be started.
                boolean canStartWechat = new WeixinShare(activity).getApi().sendReq(req);

                if (!canStartWechat) {
                    Toast.makeText(activity, "启动微信失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    trackWithdrawEvent("u_click_withdraw_result", "wx", money + "", "启动微信失败，请稍后再试", "", false, withdrawFrom, boxTxType);
                }
            } catch (Exception ex) {
                //埋点并提醒用户安装微信后提现
                trackWithdrawEvent("u_click_withdraw_result", "wx", money + "", "请安装微信后再提现", "", false, withdrawFrom,boxTxType);
                Toast.makeText(activity, "请安装微信后再提现", Toast.LENGTH_SHORT).show();
            }
        } else if (money <= 0) {
            //do nothing
        } else if (RateLimiter.shouldThrottle()) {
            //do nothing
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "type_withdraw_to_weixin");
            map.put("yid", UserInfo.getInstance().getYid());
            map.put("amount", money + "");
            map.put("wechat_open_id", weixinId);
            // These two fields are always sent as empty strings.
            map.put("real_name", "");
            map.put("id_card", "");
            map.put("extract_id", extractId);
            map.put("extract_type", UserInfo.getInstance().getExtractType() + "");
            // The value is read from a static field at call time.
            map.put("black_box", HomeActivity.black_box);

            // A non-empty extractType wins; otherwise the stored extract type is sent.
            if (StringUtils.isNotEmpty(extractType)){
                map.put("extract_type", extractType + "");
            } else {
                map.put("extract_type", UserInfo.getInstance().getExtractType() + "");
            }

            Log.d("sssss", map.toString());

            PostRequest postRequest = RetrofitHttpManager.post("https://withdraw.example/behaviors/extract_cash");

            postRequest.params(map).execute(new SimpleCallBack() {

                @Override
                public void onSuccess(Object t) {
                    // An empty response produces no toast and no event.
                    String result = (String) t;
                    Logger.debug("WithdrawReuqestUtils", "toWithDraw onSuccess result=" + result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt("code");
                            String msg = object.optString("message");
                            JSONObject data = object.optJSONObject("data");
                            // Notified with every parsed code before the success and failure
                            // branches.
                            ActivateHelper.onWithdrawResult(money, code, msg);
                            // Code 1 or -9999 takes the success path. Any other code, for example
                            // 0, reports failure and toasts the server message.
                            if (code == 1 || code == -9999) {//提现成功
                                UserInfo.getInstance().refreshUserInfo();
                                Gson gson = new Gson();
                                // When "data" is absent, dataStr is null, Gson returns null and no
                                // dialog appears, but the success event is still reported.
                                String dataStr = data == null ? null : data.toString();
                                WithdrawSuccessEntity withdrawSuccessEntity = gson.fromJson(dataStr, WithdrawSuccessEntity.class);

                                if (withdrawSuccessEntity != null) {
                                    // Dismissing the dialog reports a separate event that carries
                                    // only the amount.
                                    UpdateDialogs.showWithdrawSuccessDialog(activity, withdrawSuccessEntity)
                                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    HashMap map = new HashMap();
                                                    map.put("money", money + "");
                                                    EventReporter.reportEvent("u_click_withdraw_success_dialog", map);
                                                }
                                            });
                                }
                                trackWithdrawEvent("u_click_withdraw_result", "wx", money + "", msg, code + "", true, withdrawFrom, boxTxType);
                            } else {
                                trackWithdrawEvent("u_click_withdraw_result", "wx", money + "", msg, code + "", false, withdrawFrom,boxTxType);
                                Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is reported with a fixed error text and an empty
                            // code.
                            trackWithdrawEvent("u_click_withdraw_result", "wx", money + "", "json paser error", "", false, withdrawFrom,boxTxType);
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onError(ApiException e) {
                    Logger.debug("WithdrawReuqestUtils", "toWithDraw onError e=" + e.getMessage());
                    // The toast text is fixed, while the event carries the exception's own
                    // message.
                    ToastUtils2.showToast(BaseApplication.getContext(), "请检查网络是否异常", Toast.LENGTH_LONG);
                    trackWithdrawEvent("u_click_withdraw_result", "wx", money + "", e.getMessage(), "", false, withdrawFrom,boxTxType);
                }
            });

        }
    }



}
