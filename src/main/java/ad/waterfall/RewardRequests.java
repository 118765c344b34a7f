/*
 * Sends reward-related POST requests and acts on their JSON replies, where a code of 1 marks
 * success. addAdReward credits an ad view with an encrypted log, refreshes user info, and picks a
 * toast or event from the ad type and two config flags. addVideoAdReward only posts a message on
 * success. fetchLuckyDraw parses the draw result and passes it to a callback. Each reply is parsed
 * inside its request callback; addAdReward and addVideoAdReward swallow parse failures, while
 * fetchLuckyDraw reports them to the caller.
 */
package ad.waterfall;

import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.liquid.box.message.FhVideoMessage;
import com.liquid.box.message.PersonRefreshMessageEvent;

import java.util.Objects;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class RewardRequests {

    private static int requestCount = 0;
    private static String logTag = "RedRequestUtil";

    /**
     * Called only after a reply with code 1 has been handled; a failed request or a non-1 code
     * gives no call.
     */
    public interface AdRewardCallback {
        void onRewarded();
    }

    public static void addAdReward(final String adType, String taskId, String taskLevel, final String questionId, final String index, final AdRewardCallback callback) {
        Logger.debug(logTag, "addAdReward");
        // Hand-built JSON, e.g. index "2" gives {"index":  "2"}. A quote inside index would break it.
        // The result is encrypted before it is sent.
        String log = "{\"index\": " + " \"" + index + "\"" + "}";
        String encodedLog = AesUtils.encrypt(log);
        Logger.debug("cpm_encode", encodedLog + "  " + log);
        // Each value is built with + "", so a null argument is sent as the text null.
        RetrofitHttpManager.post("http://quiz-api.example/tasks/ad_reward").params("ad_type", adType + "").params("task_id", taskId + "").params("task_level", taskLevel + "")
                .params("question_id", questionId + "").params("log", encodedLog)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        handleResponse(result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.debug(logTag, "addAdReward onError " + e);
                    }

                    public void handleResponse(String result) {
                        Logger.debug(logTag, "addAdReward result " + result);
                        try {
                            final JSONObject root = new JSONObject(result);
                            int code = root.optInt("code");
                            if (code != 1) {
                                return;
                            }
                            // The force type refreshes user info with false and shows nothing;
                            // every other type refreshes with true, then shows a toast or posts an
                            // event.
                            if (!"force".equals(adType)) {
                                UserInfo.getInstance().refreshUserInfo(true);
                                // A "d" ybFlag or a type containing task is checked before yb_box:
                                // "yb_box" with ybFlag "d" shows a toast, not the event.
                                if (Objects.equals(AppConfig.ybFlag, "d") || adType.contains("task")) {
                                    // A "d" uiToastFlag picks the video toast, anything else the
                                    // ad toast; both receive the raw reply.
                                    if (Objects.equals(AppConfig.uiToastFlag, "d")) {
                                        UpdateDialogs.showVideoRewardToast(result);
                                    } else {
                                        UpdateDialogs.showAdRewardToast(result);
                                    }
                                } else if ("yb_box".equals(adType)) {
                                    EventBus.getDefault().post(new PersonRefreshMessageEvent(12));
                                } else {
                                    UpdateDialogs.showAdRewardGoldToast(result);
                                }
                            } else {
                                UserInfo.getInstance().refreshUserInfo(false);
                            }
                            // Reached only if nothing above threw; an exception, such as a null
                            // adType reaching contains, skips the callback.
                            if (callback != null) {
                                callback.onRewarded();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Sends only the ad type, with no task fields and no encrypted log.
     */
    public static void addVideoAdReward(String adType) {
        Logger.debug(logTag, "addAdReward");
        RetrofitHttpManager.post("http://quiz-api.example/tasks/ad_reward")
                .params("ad_type", adType)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        handleResponse(result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.debug(logTag, "addAdReward onError " + e);
                    }

                    public void handleResponse(String result) {
                        Logger.debug(logTag, "addAdReward result " + result);
                        try {
                            final JSONObject root = new JSONObject(result);
                            int code = root.optInt("code");
                            if (code != 1) {
                                return;
                            }
                            // On code 1 a FhVideoMessage carrying type 1 and a script string is
                            // posted for subscribers; other codes and errors are only logged.
                            EventBus.getDefault().post(new FhVideoMessage(1, "window.countTime()"));
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * For a non-null callback, each request ends in exactly one of these calls.
     */
    public interface LuckyDrawCallback {
        void onResult(int rotaryIndex, int next_level, String type, String reward, String extractType);

        void onError(String msg);
    }

    /**
     * Every outcome reaches the callback. A network error or parse failure arrives as onError with
     * the exception text prefixed; a code other than 1 arrives as onError with the server message,
     * which may be empty.
     */
    public static void fetchLuckyDraw(int level, final LuckyDrawCallback callback) {
        Logger.debug(logTag, "getLuckyDrawData>>>>" + "index  " + level);
        RetrofitHttpManager.post("http://quiz-api.example/reward/lucky_draw")
                .params("level", level + "")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        handleResponse(result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.debug(logTag, "getLuckyDrawData>>>>" + "onError " + "e " + e);
                        if (callback != null) {
                            callback.onError("onError" + e);
                        }
                    }

                    public void handleResponse(String result) {
                        Logger.debug(logTag, "getLuckyDrawData>>>>" + "result>>>> " + result);
                        try {
                            final JSONObject object = new JSONObject(result);
                            // getInt throws when code is missing; the catch below reports that
                            // exception through onError so the dialog stops waiting.
                            int code = object.getInt("code");
                            if (code == 1) {
                                JSONObject data = object.getJSONObject("data");
                                // optInt and optString return 0 and an empty string for missing
                                // fields, so a reply without rotary_index reports index 0.
                                int rotary_index = data.optInt("rotary_index");
                                int next_level = data.optInt("next_level");
                                String tx_type = data.optString("tx_type");
                                String reward = data.optString("reward");
                                String extract_type = data.optString("extract_type");
                                // onResult runs inside the try, so an exception thrown by the
                                // caller's handler is caught below and also reported through
                                // onError.
                                if (callback != null) {
                                    callback.onResult(rotary_index, next_level, tx_type, reward, extract_type);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(object.optString("message"));
                                }
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError("onError" + e);
                            }
                        }
                    }
                });
    }
}
