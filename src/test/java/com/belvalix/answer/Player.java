package com.belvalix.answer;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;

import android.util.SparseArray;

import com.liquid.box.wxapi.WeChatSide;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;

import ad.waterfall.RateLimiter;
import ad.waterfall.UserInfo;

/** A player of the backend stand-in: a new account, and right answers sent as the quiz sends them. */
public class Player {
    /** A new user who binds WeChat (and gets the new user's cash), so a test starts from an account of its own. */
    public static void newWeChatUser() throws Exception {
        final UserInfo user = UserInfo.getInstance();
        // The old session is dropped before the tourist login, so every call starts a separate
        // account.
        user.logout(true);
        user.loginAsTourist();
        Looping.until(() -> user.isLoggedIn() && user.isTourist());
        // The code is unique per call, so each bind is a new WeChat account.
        WeChatSide.accept("c" + System.nanoTime());
        Looping.until(() -> !user.isTourist() && !user.getWechatOpenId().isEmpty());
    }

    /** Robolectric's clock stands still, so RateLimiter would drop a tap on a view id tapped before in the run. */
    public static void clearTapThrottle() throws Exception {
        // The field is private and static, so it is reached by reflection; clearing it affects
        // every later tap in the run.
        Field lastTimes = RateLimiter.class.getDeclaredField("lastTimes");
        lastTimes.setAccessible(true);
        ((SparseArray<?>) lastTimes.get(null)).clear();
    }

    /** Posts to the backend through the app's HTTP client, as the logged-in account; returns the reply. */
    public static JSONObject post(String path, String... keysAndValues) throws Exception {
        final String[] reply = {null};
        PostRequest request = RetrofitHttpManager.post("http://quiz-api.example" + path);
        // Arguments must come in key/value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            request.params(keysAndValues[i], keysAndValues[i + 1]);
        }
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String body) {
                reply[0] = body;
            }

            @Override
            public void onError(ApiException e) {
                // An error becomes "{}" so the wait below ends; callers reading "data" then fail
                // with a JSONException.
                reply[0] = "{}";
            }
        });
        // The callback runs from the main looper, so the wait idles it. If no reply comes within
        // about 4 s, reply[0] stays null and parsing it throws.
        Looping.until(() -> reply[0] != null);
        return new JSONObject(reply[0]);
    }

    /** Answers the next count questions rightly (the right option is the one marked by wrong_status). */
    public static void answerRight(int count) throws Exception {
        // The target is taken before answering, on the rule that each right answer raises the
        // level by one.
        final int level = UserInfo.getInstance().getLevel() + count;
        for (int i = 0; i < count; i++) {
            JSONObject question = post("/game/get_question").getJSONObject("data");
            JSONArray options = question.getJSONObject("game_data").optJSONArray("answer_list");
            // If no option has wrong_status 1, an empty answer is sent.
            String right = "";
            for (int k = 0; options != null && k < options.length(); k++) {
                // If several options are marked, the last one wins.
                if (options.getJSONObject(k).getInt("wrong_status") == 1) {
                    right = options.getJSONObject(k).getString("answer_name");
                }
            }
            post("/game/submit_answer", "question_id", question.getString("question_id"), "user_answer", right, "is_right", "1");
        }
        // The level is cached locally, so it is refreshed; the wait does not assert, so a level
        // that never matches only costs about 4 s.
        UserInfo.getInstance().refreshUserInfo();
        Looping.until(() -> UserInfo.getInstance().getLevel() == level);
    }

    /**
     * Read from the server reply, not from UserInfo's cached balance.
     */
    public static double cash() throws Exception {
        return post("/behaviors/info").getJSONObject("data").getJSONObject("user_info").getDouble("cash_balance");
    }
}
