/*
 * Keeps the current user's account, balances and screen flags in one process-wide instance, and
 * moves it through login, refresh and logout. Each login path posts to the server. These are
 * automatic, tourist, WeChat, and binding WeChat to a tourist account. On success each path stores
 * the returned yid with setYid, which also writes the yid cookie, and persists the account with
 * saveAccount. Most success paths then call onLoginSuccess, which starts updateUserInfo, so the
 * yid must be set before that call. updateUserInfo copies the profile out of the response, syncs
 * the ad SDK, and tells AccountListeners on the main thread. Several fields, among them yid,
 * userName, userId and cashBalance, are static and shared by all readers, while the rest belong to
 * the singleton.
 */
package ad.waterfall;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.appbox.retrofithttp.CookieUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.liquid.adx.sdk.AdTool;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.message.BoxGuideMessage;
import com.belvalix.answer.home.HomeActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * Built once through getInstance. The constructor reads the stored account, so BaseApplication's
 * context and PrefsHelper must already be usable when getInstance is first called.
 */
public class UserInfo {

    private static final String TAG = UserInfo.class.getSimpleName();

    public static int loadFlag = 0;

    private Context context = null;
    /**
     * isLoggedIn treats "yid_not_init", "yid_read_failed", "yid_logout" and the empty string as
     * logged out. Any other value counts as logged in. Writes go through setYid or saveAccount,
     * and volatile makes a new value visible to the network callback threads.
     */
    private static volatile String yid = "yid_not_init";
    private static String userName = "";
    private static String userId = "";
    private static String createTime = "";
    private static double cashBalance = 0.0;
    private static String alipayAccount = "";
    private static String realName = "";
    private static String wechatOpenId = "";
    /**
     * Starts as true, falls back to true when "has_password" is missing from a refresh, and is set
     * back to true by clearLoginState.
     */
    private static boolean hasPassword = true;
    private static String extraInfo = "";
    private static double normalBalance = 0.0;
    private double extractCashUpperLimit;
    public String extractCashType;
    public static int level = 0;
    private long goldCoinBalance = 0l;
    private long diamondBalance = 0l;
    private long cashTicket = 0l;
    private long vipCashTicket = 0l;
    /**
     * 30000 and 300000 (milliseconds, so 300 seconds) apply only until the first successful
     * refresh. After that, missing keys give 0.
     */
    public static int touristsPopGold = 30000;
    public static int touristsPopTime = 300000;
    private String nickName;
    public String qq = "";
    private boolean isTourist = false;
    public double ybBalance;
    private String avatarImage = "";
    private String gender;
    private String idCard;
    private String birthDay;
    /**
     * Holds "-1" only until a refresh. After one, a missing "readTimePlan" key yields the empty
     * string.
     */
    public String readTimePlan = "-1";
    public boolean riskStatus;
    public boolean feedRecommend = true;
    public boolean smallVideoRecommend = true;
    public String barMsg = "";
    public String barButton = "";
    private boolean notificationShown = false;
    public String noviceExtractStatus;
    public String extractTips = "";
    public String ybTips = "";
    private String shareWebUrl = "";
    public String cashExchangeInfo = "";
    public boolean cashExchange = false;
    /**
     * Both defaults hold until a refresh, and they survive any refresh whose response lacks the
     * keys, because optLong is given the same values as fallbacks.
     */
    public long goldCoinRate = 100000;
    public long cashExchangeCoin = 500000;
    public double tmpCashBalance;
    public long tmpGoldCoinBalance;
    public String tmpHeadImgUrl;
    public String tmpNickName;
    public String wechatNickname;
    public String phoneNumber;
    public String wechatUnionId;
    public int cgWaitCount;
    public int dailyWaitCount;
    public int myPageWaitCount;
    public int smallWaitCount;
    public int taskWaitCount;
    public int canLuck;
    public String unionId;
    private String tributeBucket = "";
    public int imageVerifyShow;
    public int userExceptionShow;
    public String advanceDesc;
    public double currentAdvance;
    public String levelDesc;
    public int levelUp;
    private String phone;
    public int tipsDeltaTime;
    public static double totalValue = 0;

    public String getShareWebUrl() {
        return shareWebUrl;
    }

    /**
     * Zero-length array used only as the monitor for creating the singleton.
     */
    private static final byte[] lock = new byte[0];
    private static UserInfo instance = null;

    /**
     * Double-checked creation: the lock is taken only while instance is still null, and the second
     * null check stops two racing threads from each constructing one.
     */
    public static UserInfo getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserInfo();
                }
            }
        }
        return instance;
    }

    public void setExtraInfo(String extra){
        extraInfo = extra;
    }

    /**
     * When nothing is stored, yid becomes "yid_read_failed", which isLoggedIn reports as logged
     * out. The cookie is added here so that requests sent before any login already carry whatever
     * yid was stored.
     */
    private UserInfo() {
        context = BaseApplication.getContext();
        yid = PrefsHelper.getString("file_user_account_data"
                , "key_user_account_yid", "yid_read_failed");
        userName = PrefsHelper.getString("file_user_account_data"
                , "key_user_account_uname", "");
        userId = PrefsHelper.getString("file_user_account_data"
                , "key_user_account_uid", "");

        CookieUtils.addCookie("yid", getYid());
    }

    /**
     * userName and userId are written to preferences and memory even when empty. The yid is
     * written only when non-empty, so an empty value never replaces the stored one. Each call also
     * reports a "bug_find" event tagged "save_" plus from. This method shares the instance monitor
     * with setYid.
     */
    public synchronized void saveAccount(String yid, String userName, String userId, String from) {
        PrefsHelper.putString("file_user_account_data"
                , "key_user_account_uname", userName);
        PrefsHelper.putString("file_user_account_data"
                , "key_user_account_uid", userId);
        if (!TextUtils.isEmpty(yid)) {
            PrefsHelper.putString("file_user_account_data", "key_user_account_yid", yid);
            UserInfo.yid = yid;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("from", "save_" + from);
        EventReporter.reportEvent("bug_find", map);
        UserInfo.userId = userId;
        UserInfo.userName = userName;
    }

    /**
     * Removes only the three stored account keys. In-memory fields and the stored tourist flag are
     * left unchanged, so callers needing a full reset use clearLoginState.
     */
    public void clearAccount() {
        PrefsHelper.remove("file_user_account_data", "key_user_account_yid");
        PrefsHelper.remove("file_user_account_data", "key_user_account_uname");
        PrefsHelper.remove("file_user_account_data", "key_user_account_uid");
    }

    public boolean autoLoginDone = false;
    /**
     * Starts autoLogin only when no earlier attempt has set autoLoginDone, or when times is 1,
     * which forces a new attempt. A null callback is passed, which replaces any loginCallback
     * stored earlier.
     */
    public void tryAutoLogin(int times){

        try {
            Logger.debug("hasExcuAutoLoginMethod" + autoLoginDone);
            if (!autoLoginDone || times == 1) {
                autoLogin(null, -1, -1);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    private AtomicBoolean loginInProgress = new AtomicBoolean(false);
    public void autoLogin(final LoginCallback loginCallback, final int type, final int times) {
        // This reads the flag and sets it to true in one step, and returns early only when it
        // was true. Both response paths reset it to false.
        if (loginInProgress.getAndSet(true)) return;
        // Kept in a field rather than only captured, because loginAsTourist also reports to
        // whatever callback autoLogin stored last.
        this.loginCallback = loginCallback;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("black_box", HomeActivity.black_box);

        PostRequest postRequest = RetrofitHttpManager
                .post("https://api.quiz.example/login/auto_submit").params(paramsMap);
        postRequest.execute(new TongdunInfoCallBack() {
            @Override
            public void onSuccess(Object t) {
                // The response arrives as Object and is cast to String. The cast assumes the HTTP
                // layer delivers raw response text.
                onResponse((String) t);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // Clearing the flag here lets the next autoLogin call send a new request after a
                // network error.
                loginInProgress.set(false);
                Logger.info(TAG, "autoLogin onError e=" + e.getMessage());
                // The failure callback also needs context, because its message is the
                // error_unknown string resource.
                if (UserInfo.this.loginCallback != null && context != null) {
                    UserInfo.this.loginCallback.onFailure(-1, context.getString(R.string.error_unknown));
                }
            }

            public void onResponse(String result) {
                super.onSuccess(result);
                // The flag is cleared before parsing, so a malformed body that throws below cannot
                // leave it stuck at true.
                loginInProgress.set(false);

                try {
                    Logger.info(TAG, "autoLogin onSuccess result=" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt and getString throw when "code" or "message" is missing. The empty
                    // catch below then swallows the exception, and no callback runs.
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("message");

                    if (1 == code) {
                        autoLoginDone = true;
                        String yid = jsonObject.getJSONObject("data").getString("yid");
                        // The static userName and userId are overwritten before the yid
                        // comparison, so they update even when the yid is unchanged.
                        userName = jsonObject.getJSONObject("data").getString("user_name");
                        userId = jsonObject.getJSONObject("data").getString("user_id");
                        isTourist = jsonObject.optJSONObject("data").optBoolean("is_tourist");
                        // setYid and saveAccount run only when the server returns a different yid.
                        // With an unchanged yid, the stored name and id are left to the
                        // saveAccount call in updateUserInfo.
                        if (!TextUtils.equals(UserInfo.yid, yid)) {
                            setYid(yid, "autoLogin");
                            saveAccount(yid, userName, userId, "autoLogin");
                        }
                        onLoginSuccess();
                        if (UserInfo.this.loginCallback != null) {
                            UserInfo.this.loginCallback.onSuccess(msg);
                        }
                    } else { // 登录失败
                        if (UserInfo.this.loginCallback != null) {
                            UserInfo.this.loginCallback.onFailure(code, msg);
                        }
                        Logger.info("autoLogin failed", msg);
                        // Only the first failure, before any success has set autoLoginDone, clears
                        // the login state and wipes the stored account. Later failures report to
                        // the callback only.
                        if (!autoLoginDone) {
                            autoLoginDone = Boolean.TRUE;
                            clearLoginState(true, type, times);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }
    
    /**
     * Example: a yid of "yid_logout" matches a sentinel and returns false, and "" falls through to
     * the emptiness check and also returns false. Only a non-empty, non-sentinel yid returns true.
     */
    public boolean isLoggedIn() {
        if (TextUtils.equals("yid_not_init", yid)
                || TextUtils.equals("yid_read_failed", yid)
                || TextUtils.equals("yid_logout", yid)) {
            return false;
        }
        return !StringUtils.isEmpty(yid);
    }

    public String getUserId(){
        return userId;
    }

    private boolean isUpdating = false;
    /**
     * Set only after a refresh whose response had code 1 and got past parsing "user_info".
     */
    public boolean updateInfoDone = false;
    /**
     * Set by onLoginSuccess on every successful login path that calls it, and never cleared in
     * this class.
     */
    public boolean isLoginEd = false;
    public interface RefreshCallback {
        void onResult(boolean isSuccess);
    }

    public boolean isTourist() {
        return isTourist;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getExtractType() {
        return extractCashType;
    }

    public void setExtractCashType(String extractCashType) {
        this.extractCashType = extractCashType;
    }

    

    /**
     * Order matters: isLoginEd is set first, then the behaviors config is requested, then the
     * refresh runs with the yid the caller has just stored.
     */
    private void onLoginSuccess() {
        isLoginEd = true;
        AppConfig.requestBehaviorsConfig(null);
        refreshUserInfo();
    }

    public void refreshUserInfo() {
        refreshUserInfo(null);
    }

    /**
     * With isGetMsg set to true, a successful refresh also posts BoxGuideMessage(3) on the default
     * EventBus.
     */
    public void refreshUserInfo(boolean isGetMsg) {
        updateUserInfo(null,isGetMsg);
    }

    public void refreshUserInfo(final RefreshCallback callback) {
        updateUserInfo(callback,false);
    }

    /**
     * Sends the current static yid. Only a response with code 1 changes state or invokes the
     * callback. A parse exception is swallowed, and fields assigned before the throw keep their
     * new values.
     */
    public  void updateUserInfo(final RefreshCallback callback, final boolean isGetMsg){
        isUpdating = true;
        HashMap<String, String> paramsMap = new HashMap<>();
        // yid is static, so reaching it through getInstance() reads the same shared value as
        // UserInfo.yid.
        paramsMap.put("yid", getInstance().yid);
        Logger.info(TAG, "updateUserInfo yid=" + getInstance().yid);
        PostRequest postRequest = RetrofitHttpManager
                .post("https://api.quiz.example/behaviors/info").params(paramsMap);
        postRequest.execute(new TongdunInfoCallBack() {
            @Override
            public void onSuccess(Object t) {
                onResponse((String) t);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                Logger.info(TAG, "smsLogin onError e=" + e.getMessage());
                isUpdating = false;
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            public void onResponse(String result) {
                super.onSuccess(result);

                Logger.info(TAG, "updateUserInfo onSuccess result=" + result);
                // Cleared before parsing, so a throw from the JSON code cannot leave it set.
                isUpdating = false;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (1 == code) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");

                        shareWebUrl = dataObj.optString("share_web_url");
                        cashExchangeInfo = dataObj.optString("cash_exchange_info", "");
                        extractTips = dataObj.optString("extract_tips", "");
                        ybTips = dataObj.optString("yb_tips","");
                        tipsDeltaTime = dataObj.optInt("tips_delta_time",0);
                        cashExchange = dataObj.optBoolean("cash_exchange", false);
                        goldCoinRate = dataObj.optLong("gold_coin_rate", 100000);
                        cashExchangeCoin = dataObj.optLong("cash_exchange_coin", 500000);

                        // getJSONObject throws when "user_info" is missing. The share URL, tips
                        // and exchange values read above have then already been replaced.
                        JSONObject userObj = dataObj.getJSONObject("user_info");

                        userId = userObj.getString("_id");
                        userName = (userObj.optString("user_name", ""));
                        unionId = (userObj.optString("unionid", ""));
                        tributeBucket = (userObj.optString("tribute_bucket", ""));
                        // optDouble with no fallback returns NaN for a missing key, so these
                        // balances become NaN rather than 0.
                        cashBalance = (userObj.optDouble("cash_balance"));
                        ybBalance = (userObj.optDouble("yb_balance"));
                        normalBalance = (userObj.optDouble("normal_balance"));
                        // optJSONObject returns null when "red_notify_info" is absent. The wait
                        // counts then keep their previous values.
                        JSONObject redNotifyObj = dataObj.optJSONObject("red_notify_info");
                        if (redNotifyObj != null) {
                            cgWaitCount = (redNotifyObj.optInt("cg_wait_count"));
                            dailyWaitCount = (redNotifyObj.optInt("daily_wait_count"));
                            myPageWaitCount = (redNotifyObj.optInt("my_page_wait_count"));
                            smallWaitCount = (redNotifyObj.optInt("small_wait_count"));
                            taskWaitCount = (redNotifyObj.optInt("task_wait_count"));
                        }
                        canLuck = (dataObj.optInt("can_luck"));
                        updateInfoDone = true;
                        alipayAccount = userObj.optString("alipay_account", "");
                        wechatOpenId = userObj.optString("wechat_open_id", "");
                        idCard = userObj.optString("id_card", "");
                        realName = userObj.optString("real_name", "");
                        hasPassword = userObj.optBoolean("has_password", true);
                        // optLong with no fallback gives 0 for a missing key, so absent counters
                        // read as zero.
                        goldCoinBalance = userObj.optLong("gold_coin_balance");
                        diamondBalance = userObj.optLong("diamond_balance");
                        vipCashTicket = userObj.optLong("vip_cash_ticket");
                        cashTicket = userObj.optLong("cash_ticket");
                        qq = userObj.optString("qq");
                        nickName = userObj.optString("nick_name");
                        avatarImage = userObj.optString("avatar_image");
                        // A missing "risk_status" is read as true.
                        riskStatus = userObj.optBoolean("risk_status", true);
                        wechatNickname = userObj.optString("wechat_nickname");
                        createTime = userObj.optString("create_time");
                        level = userObj.optInt("level", 0);

                        levelUp = dataObj.optInt("level_up", 0);

                        String wechatHeadimgUrl = userObj.optString("wechat_headimgurl");

                        // When "level_info" is absent, the three level fields keep their previous
                        // values.
                        JSONObject levelInfo = dataObj.optJSONObject("level_info");
                        if(levelInfo != null){
                            advanceDesc = levelInfo.optString("advance_desc");
                            currentAdvance = levelInfo.optDouble("current_advance");
                            levelDesc = levelInfo.optString("level_desc");
                        }

                        // Fallback chain: nick_name, then wechat_nickname, then null. For example,
                        // "" and "Tom" give "Tom", and two empty strings give null, so getNickName
                        // can return null.
                        if (StringUtils.isEmpty(nickName)) {
                            nickName = StringUtils.isNotEmpty(wechatNickname) ? wechatNickname : null;
                        }
                        if (StringUtils.isEmpty(avatarImage)) {
                            avatarImage = StringUtils.isNotEmpty(wechatHeadimgUrl) ? wechatHeadimgUrl : null;
                        }
                        // Reads "is_tourists", which replaces the value autoLogin took from
                        // "is_tourist".
                        isTourist = userObj.optBoolean("is_tourists", false);
                        gender = userObj.optString("gender");
                        birthDay = userObj.optString("birth_day");
                        readTimePlan = (userObj.optString("readTimePlan"));
                        extractCashUpperLimit = userObj.optDouble("extract_cash_upper_limit");
                        extractCashType = dataObj.optString("extract_cash_type");
                        noviceExtractStatus = userObj.optString("novice_extract_status");
                        imageVerifyShow = dataObj.optInt("image_verify_show");
                        userExceptionShow = dataObj.optInt("user_exception_show");
                        // Unlike its initial 30000, this falls back to 0 when the key is missing.
                        touristsPopGold = dataObj.optInt("tourists_pop_gold", 0);
                        // Example: 300 seconds from the server becomes 300000 milliseconds, and a
                        // missing key gives 0.
                        touristsPopTime = dataObj.optInt("tourists_pop_time", 0) * 1000;//原来是秒，转成毫秒
                        // A value of 1, or a missing key, enables the feature. Any other integer,
                        // such as 0 or 2, disables it.
                        smallVideoRecommend = dataObj.optInt("small_video_recommend", 1) == 1;
                        feedRecommend = dataObj.optInt("feed_recommend", 1) == 1;
                        barMsg = dataObj.optString("bar_msg");
                        barButton = dataObj.optString("bar_button");

                        // Runs after gender, userId and createTime have been refreshed, so the SDK
                        // receives the new values.
                        syncAdUserInfo();

                        Logger.info("updateUserInfo:--", "nick_name=" + nickName + ";birth_day=" + birthDay
                                + ";gender=" + gender + ";avatar_image=" + avatarImage);
                        // Passes the static yid rather than one from the response. The yid is
                        // non-empty whenever the request succeeded, so it is stored again along
                        // with the refreshed name and id.
                        saveAccount(yid, userName, userId, "updateUserInfo");
                        PrefsHelper.putBoolean("file_user_account_data"
                                , "key_user_account_is_tourists", isTourist);
                        ActivateHelper.reportBalance(goldCoinBalance, cashBalance);

                        String type = userObj.optString("type", "");
                        setExtraInfo(type);
                        // Flags ask only for updateAccountInfo, not accountStateChange, because a
                        // refresh does not change who is logged in.
                        notifyListeners(false,true,true);
                        if (callback != null) {
                            callback.onResult(true);
                        }

                        // Runs after the callback, so callers see the refreshed data before any
                        // banner is shown.
                        showNotificationIfNeeded();
                        if (isGetMsg){
                            EventBus.getDefault().post(new BoxGuideMessage(3));
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 把用户id、性别和注册时间同步给广告SDK
     */
    private void syncAdUserInfo() {
        try {
            // "male" maps to "1" and "female" to "2". Anything else, including a null or empty
            // gender, stays "0".
            String sex = "0";
            Logger.info("bobge", "gender=" + gender);
            if ("male".equals(gender)) {
                sex = "1";
            } else if ("female".equals(gender)) {
                sex = "2";
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            jsonObject.put("gender", sex);
            jsonObject.put("create_time", createTime);

            // When the ad SDK is not initialised, the sync is skipped. Nothing here retries it, so
            // the next successful refresh is the next chance.
            if (HomeActivity.isAdInit) {
                AdTool.getAdTool().getAdxManager().setUserInfo(BaseApplication.getContext(), jsonObject.toString(), "");
            }
        }catch (Exception e){

        }
    }

    /**
     * setYid("") makes isLoggedIn false through the emptiness check. Fields not reset here keep
     * their values, among them nickName, diamondBalance, ybBalance, level and the wait counts. The
     * type and times arguments are only passed along. Listeners receive accountStateChange only.
     */
    private void clearLoginState(boolean clearStoredAccount, int type, int times) {
        setYid("", "logout");
        userName = "";
        userId = "";
        cashBalance = 0.00;
        normalBalance = 0.00;
        goldCoinBalance = 0;
        avatarImage = "";
        alipayAccount = "";
        wechatOpenId = "";
        realName = "";
        hasPassword = true;
        extractCashType = "";
        qq = "";
        isTourist = false;
        setExtraInfo("");
        // Runs after setYid has written an empty yid cookie, so the cookie ends up removed rather
        // than left empty.
        CookieUtils.removeCookie("yid");
        if (clearStoredAccount) {
            clearAccount();
        }
        notifyListeners(true, false,true);
    }

    /**
     * Passing false keeps the stored yid, and the constructor reads it back on the next process
     * start, so the user appears logged in again.
     */
    public void logout(boolean clearStoredAccount) {
        clearLoginState(clearStoredAccount, -1, -1);
    }

    public double getCashBalance() {
        return cashBalance;
    }

    /**
     * Coins converted at 100000 per yuan and rounded half up to cents, plus the cash balance.
     */
    public String getTotalMoney() {
        // Example: 123456 coins gives 1.23456f, rounded to 1.23. With a cashBalance of 0.5 the
        // result is "1.73". The divisor is the literal 100000, not goldCoinRate.
        BigDecimal gold = new BigDecimal(goldCoinBalance / 100000f).setScale(2, BigDecimal.ROUND_HALF_UP);
        return String.format("%.2f", gold.doubleValue() + cashBalance);
    }

    

    public String getWechatOpenId() {
        return wechatOpenId;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getYid() {
        // Each read writes a log line, which is why hot paths read the field directly.
        Logger.info(TAG, "getYID  yid=" + yid);
        return yid;
    }

    /**
     * Updates memory and the cookie only. The yid reaches preferences through saveAccount. Each
     * call reports a "bug_find" event tagged "set_" plus from.
     */
    public synchronized void setYid(String yid, String from) {
        UserInfo.yid = yid;
        CookieUtils.addCookie("yid", getYid());
        Logger.info(TAG, "setYID  yid=" + yid);
        HashMap<String, String> map = new HashMap<>();
        map.put("from", "set_" + from);
        EventReporter.reportEvent("bug_find", map);
    }

    public long getGoldCoinBalance() {
        return goldCoinBalance;
    }

    
    public String getAvatarImage() {
        return avatarImage;
    }

    public String getGender() {
        return gender;
    }

    
    public int getLevel() {
        return level;
    }

    public String getNickName() {
        Logger.info("updateUserInfo--4",nickName);
        return nickName;
    }

    // Callback方式
    public interface AccountListener {
        void accountStateChange();//登录、注销

        void updateAccountInfo();//信息更新
    }

    /**
     * Guarded by its own monitor. It is changed only inside Runnables posted to the main thread.
     */
    private final List<AccountListener> accountListeners = new ArrayList<>();//监听器集合

    /**
     * Static and bound to the main looper, so every listener call runs on the UI thread whichever
     * thread triggered it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());//主线程handler用来执行监听器方法

    /**
     * Registration is posted, not immediate, so a notifyListeners call posted before this one runs
     * without the new listener. Null is ignored. Adding a listener twice makes it fire twice, and
     * each remove takes out one entry.
     */
    public void addAccountListener(final AccountListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    synchronized (accountListeners) {
                        accountListeners.add(listener);
                    }
                }
            }
        });
    }

    public void removeAccountListener(final AccountListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    synchronized (accountListeners) {
                        accountListeners.remove(listener);
                    }
                }
            }
        });
    }

    /**
     * For each listener, accountStateChange runs before updateAccountInfo. Because add and remove
     * are posted, a listener that calls them from inside its callback does not modify the list
     * during this loop. The showBar argument is not used here.
     */
    public void notifyListeners(final boolean account, final boolean userInfo,boolean showBar) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (accountListeners) {
                    for (AccountListener accountListener : accountListeners) {
                        if (accountListener != null) {
                            if (account) {
                                accountListener.accountStateChange();
                            }
                            if (userInfo) {
                                accountListener.updateAccountInfo();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shared between autoLogin, which sets it, and loginAsTourist, which only reads it.
     */
    private LoginCallback loginCallback;

    public interface LoginCallback {
        void onSuccess(String msg);

        void onFailure(int code, String msg);
    }

    /**
     * No callback is taken: the user gets a Toast and the app learns the result through
     * AccountListeners. Every response reports a "wechat_login" event with its code, and errors
     * report code "-1".
     */
    public void loginWithWeChat(String wx_code) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("wechat_code", wx_code);
        paramsMap.put("black_box", HomeActivity.black_box);
        PostRequest postRequest = RetrofitHttpManager
                .post("https://api.quiz.example/login/wechat_submit")
                .params(paramsMap);
        postRequest.execute(new TongdunInfoCallBack() {
            @Override
            public void onSuccess(Object t) {
                onResponse((String) t);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);

                HashMap<String, String> map = new HashMap<>();
                map.put("code", "-1");
                map.put("msg", e.getMessage());
                EventReporter.reportEvent("wechat_login", map);

                Logger.info(TAG, "loginWithWeChat onError e=" + e.getMessage());
            }

            public void onResponse(String result) {
                super.onSuccess(result);
                Logger.info(TAG, "loginWithWeChat onSuccess result=" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt gives 0 when "code" is missing, which takes the failure branch.
                    int code = jsonObject.optInt("code");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("code", code + "");
                    EventReporter.reportEvent("wechat_login", map);


                    String msg = jsonObject.optString("message");

                    HashMap<String, String> mapIsTorrist = new HashMap<>();
                    mapIsTorrist.put("code", code + "");
                    mapIsTorrist.put("msg", msg + "");
                    // Records the tourist flag as it stood before this login changes anything.
                    mapIsTorrist.put("isTravel", isTourist + "");
                    mapIsTorrist.put("type", "weChat");
                    EventReporter.reportEvent("tourists_bind_wechat_vivo", mapIsTorrist);

                    if (1 == code) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");

                        // getString throws JSONException when a key is missing, which is caught
                        // below. Because setYid runs first, a missing user_id leaves the new yid
                        // in place with the old id.
                        String yid = dataObj.getString("yid");
                        setYid(yid, "loginWithWeChat");
                        userId = dataObj.getString("user_id");
                        nickName = dataObj.getString("nickname");
                        avatarImage = dataObj.getString("headimgurl");

                        boolean isRegister = dataObj.optBoolean("wechat_register");
                        if (isRegister) {
                            ActivateHelper.reportRegister();
                        }
                        // The WeChat nickname is stored as the account's user name.
                        saveAccount(yid, nickName, userId, "loginWithWeChat");
                        ActivateHelper.reportLogin(userId, code);
                        Toast.makeText(BaseApplication.getContext(), "登录成功", Toast.LENGTH_SHORT).show();
                        // Listeners hear about the account change before onLoginSuccess starts the
                        // refresh, which later triggers updateAccountInfo.
                        notifyListeners(true, false,true);

                        onLoginSuccess();

                        String novice_cash = dataObj.optString("novice_cash");
                    } else {
                        // Reports with the userId held before this attempt, because the failure
                        // branch never updates it.
                        ActivateHelper.reportLogin(userId, code);
                        // No Toast is shown for code -6666 or for an empty message.
                        if (code != -6666 && !TextUtils.isEmpty(msg)) {
                            Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Does nothing when already logged in. Setting autoLoginDone first keeps tryAutoLogin from
     * starting an automatic login unless times is 1.
     */
    public void loginAsTourist() {
        if (isLoggedIn()) return;
        autoLoginDone = Boolean.TRUE;
        RetrofitHttpManager.post("https://api.quiz.example/login/tourists_submit").execute(new TongdunInfoCallBack() {
            @Override
            public void onSuccess(Object t) {
                onResponse((String) t);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                Logger.info(TAG, "touristsLogin onError e=" + e.getMessage());
            }

            public void onResponse(String result) {
                super.onSuccess(result);

                try {
                    Logger.info(TAG, "touristsLogin onSuccess result=" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("message");

                    if (1 == code) {
                        // Reported on every successful tourist login, whether or not the yid
                        // changed.
                        ActivateHelper.reportRegister();
                        String yid = jsonObject.getJSONObject("data").getString("yid");
                        userName = jsonObject.getJSONObject("data").getString("user_name");
                        userId = jsonObject.getJSONObject("data").getString("user_id");
                        // Set to true from the branch itself, not from the response.
                        isTourist = true;
                        if (!TextUtils.equals(UserInfo.yid, yid)) {
                            setYid(yid, "touristsLogin");
                            saveAccount(yid, userName, userId, "touristsLogin");
                        }
                        onLoginSuccess();
                        // Listeners are notified after onLoginSuccess has started the refresh.
                        // That refresh later sends its own updateAccountInfo.
                        notifyListeners(true, false,true);
                        // Uses the callback left by the last autoLogin call, which tryAutoLogin
                        // sets to null.
                        if (loginCallback != null) {
                            loginCallback.onSuccess(msg);
                        }
                    } else { // 登录失败
                        if (loginCallback != null) {
                            loginCallback.onFailure(code, msg);
                        }
                        Logger.info("touristsLogin failed", msg);
                    }
                } catch (Exception e) {
                    Logger.info("touristsLogin failed", e.getMessage());
                }
            }
        });
    }

    /**
     * Code 1 completes the bind as a login. Code 8888 switches to the account returned under
     * "data.user" and stores "user_tmp" in the tmp fields, with no Toast, listener call or
     * refresh. Other codes show the server message as a Toast.
     */
    public void bindWeChatForTourist(String wx_code) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("wechat_code", wx_code);
        paramsMap.put("black_box", HomeActivity.black_box);
        PostRequest postRequest = RetrofitHttpManager
                .post("https://api.quiz.example/login/tourists_bind_wechat").params(paramsMap);
        postRequest.execute(new TongdunInfoCallBack() {
            @Override
            public void onSuccess(Object t) {
                onResponse((String) t);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);

                HashMap<String, String> map = new HashMap<>();
                map.put("code", "-1");
                map.put("msg", e.getMessage());
                EventReporter.reportEvent("tourists_bind_wechat", map);

                Logger.info(TAG, "loginWithWechatByTourists onError e=" + e.getMessage());
                // Every network error shows the error_unknown string as a long Toast.
                Toast.makeText(BaseApplication.getContext(), context.getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
            }

            public void onResponse(String result) {
                super.onSuccess(result);
                Logger.info(TAG, "loginWithWechatByTourists onSuccess result=" + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("code", code + "");
                    EventReporter.reportEvent("tourists_bind_wechat", map);

                    // Sends the userId held before this response is applied, whatever the code.
                    ActivateHelper.reportLogin(userId, code);

                    String msg = jsonObject.optString("message");

                    HashMap<String, String> mapIsTorrist = new HashMap<>();
                    mapIsTorrist.put("code", code + "");
                    mapIsTorrist.put("msg", msg + "");
                    mapIsTorrist.put("isTravel", isTourist + "");
                    mapIsTorrist.put("type", "tourists");
                    EventReporter.reportEvent("tourists_bind_wechat_vivo", mapIsTorrist);

                    if (1 == code) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");

                        String yid = dataObj.getString("yid");
                        setYid(yid, "loginWithWechatByTourists");
                        userId = dataObj.getString("user_id");
                        // optString returns "" for a missing nickname or avatar, unlike the
                        // getString calls in loginWithWeChat.
                        nickName = dataObj.optString("nickname");
                        avatarImage = dataObj.optString("headimgurl");

                        String mPhone = dataObj.optString("bind_phone");
                        saveAccount(yid, nickName, userId, "loginWithWechatByTourists_1");

                        String answer_desc = dataObj.optString("answer_desc");
                        String answer_url = dataObj.optString("answer_url");

                        Toast.makeText(BaseApplication.getContext(), "登录成功", Toast.LENGTH_SHORT).show();

                        onLoginSuccess();
                        String novice_cash = dataObj.optString("novice_cash");

                    } else if (8888 == code) {
                        Logger.info("loginWithWechatByTourists", "code ");
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        JSONObject userObj = dataObj.optJSONObject("user");
                        // optString gives "" when "yid" is missing. setYid then stores the empty
                        // value, which makes isLoggedIn return false, while saveAccount below
                        // leaves the stored yid unchanged.
                        String yid = userObj.optString("yid");
                        setYid(yid, "loginWithWechatByTourists");
                        userId = userObj.optString("_id");
                        nickName = userObj.optString("nick_name");
                        avatarImage = userObj.optString("headimgurl");
                        String mPhone = userObj.optString("bind_phone");

                        JSONObject userTmpObj = dataObj.optJSONObject("user_tmp");
                        if (userTmpObj != null) {
                            tmpCashBalance = userTmpObj.optDouble("cash_balance");
                            // Writes the static normalBalance directly, unlike the other values
                            // from "user_tmp", which go to tmp fields.
                            normalBalance = userTmpObj.optDouble("normal_balance");
                            tmpGoldCoinBalance = userTmpObj.optLong("gold_coin_balance");
                            tmpHeadImgUrl = userTmpObj.optString("headimgurl");
                            String wechatHeadImgUrl = userTmpObj.optString("wechat_headimgurl");
                            // Avatar fallback: headimgurl, then wechat_headimgurl, then null.
                            if (StringUtils.isEmpty(tmpHeadImgUrl)) {
                                tmpHeadImgUrl = StringUtils.isNotEmpty(wechatHeadImgUrl) ? wechatHeadImgUrl : null;
                            }
                            tmpNickName = userTmpObj.optString("nick_name");
                            wechatNickname = userTmpObj.optString("wechat_nickname");
                            // Name fallback: nick_name, then wechat_nickname, then phone_number.
                            // Because the last step copies phoneNumber as-is, the result can be an
                            // empty string.
                            if (StringUtils.isEmpty(tmpNickName)) {
                                tmpNickName = StringUtils.isNotEmpty(wechatNickname) ? wechatNickname : null;
                            }
                            phoneNumber = userTmpObj.optString("phone_number");
                            if (StringUtils.isEmpty(tmpNickName)) {
                                tmpNickName = phoneNumber;
                            }
                            wechatUnionId = userTmpObj.optString("wechat_unionid");
                        }

                        saveAccount(yid, nickName, userId, "loginWithWechatByTourists_8888");
                    } else {
                        if (code != -6666 && !TextUtils.isEmpty(msg)) {
                            Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    Logger.info("WxLogin OnFailed2", e.getMessage());
                }
            }
        });
    }

    private void showNotificationIfNeeded() {
        // The banner needs a live Activity, so with no tracked Activity this returns and a later
        // refresh tries again.
        Activity activity = ActivityTracker.getInstance().getActivity();
        if (activity == null) {
            return;
        }

        Logger.info(TAG,PermissionDenialHandler.isDenied(activity)+"    "+AppConfig.statusBarFlag);
        // The banner is shown only when notification permission is denied and AppConfig.statusBarFlag
        // is non-zero. An empty barMsg shows nothing and leaves notificationShown unchanged.
        if (PermissionDenialHandler.isDenied(activity) && AppConfig.statusBarFlag != 0) {
            if (TextUtils.isEmpty(UserInfo.getInstance().barMsg)) {
                return;
            }
            Logger.info(TAG,UserInfo.getInstance().barMsg+"    "+UserInfo.getInstance().barButton);

            // 常驻通知已显示时只更新内容
            if (notificationShown) {
                ResidentNotification.updateResidentNotification(barMsg, barButton);
            } else {
                // Set before showing. Nothing in this class sets it back to false, so after the
                // first show every later qualifying refresh only updates the text.
                notificationShown = true;
                EventReporter.reportEvent("u_show_notification", null);
                ResidentNotification.showResidentNotification(activity, barMsg, barButton);
            }
        }
    }
}
