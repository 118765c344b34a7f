package com.belvalix.answer;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import ad.waterfall.UserInfo;

/** A player of the backend stand-in: a new account, and right answers sent as the quiz sends them. */
public class Player {
    /** Logs in through the app's WeChat login with a new code, so a test starts from an account of its own. */
    public static void newWeChatUser() throws Exception {
        final String openId = "wx_" + System.nanoTime();
        UserInfo.getInstance().loginWithWeChat(openId.substring(3));
        Looping.until(() -> openId.equals(UserInfo.getInstance().getWechatOpenId()) && !UserInfo.getInstance().isTourist());
    }

    /** Posts to the backend through the app's HTTP client, as the logged-in account; returns the reply. */
    public static JSONObject post(String path, String... keysAndValues) throws Exception {
        final String[] reply = {null};
        PostRequest request = RetrofitHttpManager.post("http://quiz-api.example" + path);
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
                reply[0] = "{}";
            }
        });
        Looping.until(() -> reply[0] != null);
        return new JSONObject(reply[0]);
    }

    /** Answers the next count questions rightly (the right option is the one marked by wrong_status). */
    public static void answerRight(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            JSONObject question = post("/game/get_question").getJSONObject("data");
            JSONArray options = question.getJSONObject("game_data").optJSONArray("answer_list");
            String right = "";
            for (int k = 0; options != null && k < options.length(); k++) {
                if (options.getJSONObject(k).getInt("wrong_status") == 1) {
                    right = options.getJSONObject(k).getString("answer_name");
                }
            }
            post("/game/submit_answer", "question_id", question.getString("question_id"), "user_answer", right, "is_right", "1");
        }
    }

    public static double cash() throws Exception {
        return post("/behaviors/info").getJSONObject("data").getJSONObject("user_info").getDouble("cash_balance");
    }
}
