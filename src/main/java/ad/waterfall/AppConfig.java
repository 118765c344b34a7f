/*
 * Holds app-wide settings as public static fields that start with built-in defaults and are
 * overwritten by two server requests. requestConfig reports an event, bumps a stored request
 * counter, posts to the config endpoint and, when the reply's code is 1, copies values from "data"
 * and its nested "config_data" into the fields, saves the splash flag to preferences, may run
 * activation and finally posts MessageEvent(11) on EventBus. requestBehaviorsConfig fills a second
 * group of fields from its own endpoint and hands the new share-video URL to an optional callback.
 * Until a reply arrives, readers see the defaults, and a failed request leaves earlier values in
 * place.
 */
package ad.waterfall;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.liquid.box.message.MessageEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class AppConfig {

  public static String luckyPhoneIcon;
  public static JSONArray answerConf;
  public static String cpAdFlag;
  private static final String TAG = AppConfig.class.getSimpleName();
  /**
   * String flags default to "d", and the parsers pass "d" as the fallback, so a key missing from
   * the reply keeps the value "d".
   */
  public static String navFlag = "d";
  public static String uiAnswerFlag = "d";
  public static String uiToastFlag = "d";
  public static String uiFontFlag = "d";
  public static String answerDescFlag = "d";
  public static int needLevel, needAmount;
  public static int gdtDialog = 0;
  public static int luckyDrawFlag2;
  public static int isGetOaid = 0;
  private static AtomicBoolean running = new AtomicBoolean(false);
  public static String version = "1.0";
  public static String submitTimeFlag = "d";
  public static String toastMsgFlag = "d";
  public static String limit = "d";
  public static String ybFlag = "d";
  public static String defaultFlag = "no_need";
  public static boolean bannerAd;


  /**
   * 用户协议
   */
  public static String userAgreementUrl = "http://h5.quizapp.example/user?package_name=com.answer.yiwan";
  /**
   * 隐私政策
   */
  public static String userPrivacyUrl = "http://h5.quizapp.example/?package_name=com.answer.yiwan";
  public static String endText = "";

  public static String howToPlayUrl = "http://static.quizapp.example/music_h5/dev/index.html#/play?package_name=com.answer.yiwan";
  // 用户注销
  public static String userCancelUrl = "http://static.quizapp.example/h5/online/index.html#/is_log_out?package_name=com.answer.yiwan";
  public static int delayMs = 500;
  /**
   * Five matches the fallback used when the reply has no "first_task", so the value is 5 both
   * before and after a reply without that key.
   */
  public static int firstTask = 5;
  public static String guideNewsImg="";

  public static String luckyRuleUrl = "http://static.quizapp.example/music_h5/test/index.html#/rotary_table";
  public static String kedaUrl = "";

  public static int status = 1;
  public static int canForceClose;
  public static int rewardToastFlag = 0;
  public static int uiFlag = 0;
  /*分享视频*/
  public static String shareVideoUrl =
      "http://static.quizapp.example/video_app/share_video/index.html?package_name=com.answer.yiwan";
  public static String mainIndexUrl =
      "http://static.quizapp.example/music_h5/test/index.html#/main_index?version_name=";
  /*幸运手机*/
  public static boolean luckyPhone = false;
  public static int luckyPhone2 = 0;
  public static String formatUrl="";
  public static int zbTaskFlag = 0;
  public static int uiWindowFlag = 0;
  public static int uiWindowFlag2 = 0;
  public static String likeMusicRule = "d";
  public static int recoSwitch = 1;
  public static int friendsAb = 0;
  public static int friendsLotteryForbid = 1;
  public static int statusBarFlag = 0;
  public static int luckyDrawPop;
  public static int hideCgTaskFlag;
  public static int dlTaskFlag = 0;
  public static int dayInFlag = 0;
  public static int newGuideFlag = 0;
  public static int pkFlag = 0;
  public static String helpCenterUrl =
      "http://static.quizapp.example/h5/online/index.html#/help_center";

  public static String dividendsUserUrl = "";
  public static String dividendsExtractUrl = "";
  public static int dividendsFlag = 0;

  public static int delGoldFlag = 0;
  public static int reviewExtract = 0;

  public static String toConfirmSubsidiesFlag = "d";
  public static int extraFlagA = 0;
  /**
   * Starts at -1 but the parser falls back to 0, so after any accepted config reply without
   * "gps_review" the value is 0, not -1.
   */
  public static int gpsReview = -1;

  public static int getWifiList = 1;

  /**
   * 24*3600*1000 = 86,400,000 ms, one day, which fits in an int (limit about 2.1 billion).
   */
  public static int scanSpaceTime = 24*3600*1000;

  public static int extraFlagB = 0;
  public static int adsDisabled = 0;
  public static String strategyGroup = "";





  /**
   * Each call reports "u_request_config" and then posts the request; the reply is parsed on the
   * callback, so the fields change some time after this returns.
   */
  public static void requestConfig() {
    Logger.log("MiitHelper", "start request config");
    HashMap<String, String> params = new HashMap<>();
    // The current time in milliseconds is sent as a string value with the request event.
    params.put("request_config", System.currentTimeMillis() + "");
    params.put("is_get_oaid", isGetOaid + "");
    // The count starts at 1 when nothing is stored: the first call reports get_count 1 and stores
    // 2, the next reports 2 and stores 3.
    int count = PrefsHelper.getInt("file_answer_data", "key_request_config", 1);
    params.put("get_count", count + "");
    EventReporter.reportEvent("u_request_config",params);

    // The counter is saved before the request is sent, so it goes up whether or not the request
    // succeeds.
    PrefsHelper.putInt("file_answer_data", "key_request_config", count + 1);

    RetrofitHttpManager.post(
        "http://api.quizapp.example/config")
        .execute(new TongdunInfoCallBack<String>() {
          // Parsing goes through handleConfig, which calls the base class onSuccess first so the
          // base class sees the reply before any field is set.
          @Override public void onSuccess(String s) {
            handleConfig(s);
          }

          @Override public void onError(ApiException e) {
            super.onError(e);
          }



          public void handleConfig(String s){
            // The base class reads the info string from "data" and may start its own background
            // work; this runs even when code is not 1.
            super.onSuccess(s);
            try {
              Logger.log(TAG, "requestConfig=" + s);
              JSONObject rootObject = new JSONObject(s);
              int code = rootObject.optInt("code");
              JSONObject dataObject = rootObject.optJSONObject("data");
              // Most URLs and flags come from the nested "config_data" object, while a few task
              // flags are read straight from "data".
              JSONObject configObject = dataObject.optJSONObject("config_data");
              // Only a reply with code 1 changes anything; any other code leaves every field as it
              // was.
              if (code == 1) {
                firstTask = dataObject.optInt("first_task", 5);
                guideNewsImg = dataObject.optString("guide_news_img");
                dlTaskFlag = dataObject.optInt("dl_task_flag", 0);
                // optString with no fallback gives "" for a missing key, so an accepted reply
                // without "user_agreement" replaces the built-in URL with an empty string; the
                // other URL fields behave the same way.
                userAgreementUrl = configObject.optString("user_agreement");
                userPrivacyUrl = configObject.optString("user_privacy_url");
                howToPlayUrl = configObject.optString("how_to_play");
                userCancelUrl = configObject.optString("user_cancel_url");
                luckyRuleUrl = configObject.optString("lucky_rule_url");
                navFlag = configObject.optString("nav_flag", "d");
                kedaUrl = configObject.optString("keda_url");
                luckyDrawPop =
                    dataObject.optInt("lucky_draw_pop");
                zbTaskFlag = dataObject.optInt("zb_task_flag", 0);
                luckyDrawFlag2 =
                    dataObject.optInt("lucky_draw_flag_II");
                hideCgTaskFlag = dataObject.optInt("hide_cg_task_flag");
                friendsLotteryForbid =
                    configObject.optInt("friends_lottery_forbid", 1);
                friendsAb = configObject.optInt("friends_ab", 0);
                // optJSONArray gives null when the key is absent or not an array, so readers of
                // answerConf must handle null.
                answerConf = configObject.optJSONArray("answer_conf");
                pkFlag = configObject.optInt("pk_flag", 0);

                helpCenterUrl = configObject.optString("help_center_url");
                delGoldFlag = configObject.optInt("del_gold_flag", 0);
                reviewExtract = configObject.optInt("review_extract", 0);

                uiAnswerFlag = configObject.optString("ui_answer_flag", "d");
                uiToastFlag = configObject.optString("ui_toast_flag", "d");
                uiFontFlag = configObject.optString("ui_font_flag", "d");

                ybFlag = configObject.optString("yb_flag", "d");
                answerDescFlag = configObject.optString("answer_desc_flag", "d");
                gpsReview = configObject.optInt("gps_review", 0);
                gdtDialog = configObject.optInt("gdt_dialog", 0);
                getWifiList = configObject.optInt("get_wifi_list", 1);
                // The fallback equals the field's starting value, so a reply without
                // "scan_space_time" keeps the one-day interval.
                scanSpaceTime = configObject.optInt("scan_space_time", 24*3600*1000);


                // The startup flag is stored in preferences rather than in a field, so it is still
                // there on the next launch before any new reply.
                PrefsHelper.putString("file_user_data", "key_show_splash_ad", configObject.optString("startup_flag", "d"));
                // optBoolean is false when the key is missing, so activation runs only when the
                // reply holds true.
                if (configObject.optBoolean("activate")) {
                  ActivateHelper.activate();
                }
                // The event is posted after every field has been assigned, so subscribers that
                // read AppConfig on it see the new values.
                EventBus.getDefault().post(new MessageEvent(11));
              }
            } catch (Exception e) {
            }
          }
        }
        );

  }

  public static void requestAgreementForce() {
    RetrofitHttpManager.post(
        "http://api.quizapp.example/agreement_force")
        .execute(new SimpleCallBack<String>() {



          @Override public void onSuccess(String s) {
            handleAgreementForce(s);
          }

          @Override public void onError(ApiException e) {

          }

          public void handleAgreementForce(String s) {
          }
        });
  }

  /**
   * Returns true when the value has never been stored.
   */
  public static boolean isReviewSplashAd() {
    return PrefsHelper.getBoolean("file_ad_video", "key_review_splash_ad", true);
  }

  /**
   * The callback may be null; when given, it is called only after a reply with code 1 has been
   * applied, never on error.
   */
  public static void requestBehaviorsConfig(final UrlCallback callback) {
    RetrofitHttpManager.post(
        "http://api.quizapp.example/behaviors/config")
        .execute(new SimpleCallBack<String>() {




          @Override public void onSuccess(String s) {
            handleBehaviorsConfig(s);
          }

          @Override public void onError(ApiException e) {

          }

          public void handleBehaviorsConfig(String s){
            Logger.log("asmith","/behaviors/config "+s);
            try {
              JSONObject rootObject = new JSONObject(s);
              int code = rootObject.optInt("code");
              JSONObject dataObject = rootObject.optJSONObject("data");
              if (code == 1) {
                endText = dataObject.optString("end_text");
                shareVideoUrl = dataObject.optString("share_video_url");

                // These optInt calls have no fallback, so a missing key sets 0; for example
                // recoSwitch starts at 1 but becomes 0 after an accepted reply that omits
                // "reco_switch".
                rewardToastFlag = dataObject.optInt("reward_toast_flag");
                canForceClose = dataObject.optInt("can_force_close");
                recoSwitch = dataObject.optInt("reco_switch");
                uiFlag = dataObject.optInt("ui_flag");

                needLevel = dataObject.optInt("need_level");
                needAmount = dataObject.optInt("need_amount");
                bannerAd = dataObject.optBoolean("banner_ad");

                // Missing "lucky_phone" gives false, the same as the starting value.
                luckyPhone= dataObject.optBoolean("lucky_phone",false);
                luckyPhone2=dataObject.optInt("lucky_phone2");
                luckyPhoneIcon=dataObject.optString("lucky_phone_icon");
                uiWindowFlag = dataObject.optInt("ui_window_flag", 0);
                uiWindowFlag2 = dataObject.optInt("ui_window_flag2", 0);
                likeMusicRule = dataObject.optString("like_music_rule");

                statusBarFlag = dataObject.optInt("status_bar_flag");
                dayInFlag = dataObject.optInt("day_in_flag", 0);
                newGuideFlag = dataObject.optInt("new_guide_flag", 0);
                dividendsExtractUrl = dataObject.optString("dividends_extract_url");
                dividendsUserUrl = dataObject.optString("dividends_user_url");
                dividendsFlag = dataObject.optInt("dividends_flag", 0);

                submitTimeFlag = dataObject.optString("submit_time_flag", "d");
                toastMsgFlag = dataObject.optString("toast_msg_flag", "d");
                limit = dataObject.optString("limit", "d");
                // Unlike the other flags, cpAdFlag has no "d" fallback and becomes "" when the key
                // is missing.
                cpAdFlag = dataObject.optString("cp_ad_flag");

                toConfirmSubsidiesFlag = dataObject.optString("to_confirm_subsidies_flag", "d");
                // The callback gets the URL that was just assigned to shareVideoUrl, after all
                // other behavior fields are set.
                if(callback!=null) {
                  callback.onUrl(shareVideoUrl);
                }
              }
            } catch (Exception e) {
            }
          }
        });
  }

  /**
   * Receives the share-video URL from requestBehaviorsConfig.
   */
  public interface UrlCallback {
    void onUrl(String s);
  }

  /**
   * Adds and removes lock on the list itself, so they may come from different threads; the same
   * callback can be added twice, and a remove takes out only its first entry.
   */
  private static final List<BooleanCallback> listeners = new ArrayList<>();
  public static void addListener(BooleanCallback callback) {
    synchronized (listeners){
      listeners.add(callback);
    }
  }

  public static void removeListener(BooleanCallback callback) {
    synchronized (listeners){
      listeners.remove(callback);
    }
  }

}
