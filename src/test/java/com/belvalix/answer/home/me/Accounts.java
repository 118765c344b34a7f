package com.belvalix.answer.home.me;

import com.belvalix.answer.Looping;
import com.liquid.box.TestBaseApplication;
import com.liquid.box.wxapi.WeChatSide;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import ad.waterfall.RateLimiter;
import ad.waterfall.UserInfo;

/** Test setup: a new user who binds WeChat (and gets the new user's cash), and right answers sent to the backend as the quiz sends them. */
public class Accounts {
    public static void newWeChatUser() throws Exception {
        UserInfo user = UserInfo.getInstance();
        user.logout(true);
        user.loginAsTourist();
        Looping.until(() -> user.isLoggedIn() && user.isTourist());
        WeChatSide.accept("c" + System.nanoTime());
        Looping.until(() -> !user.isTourist() && !user.getWechatOpenId().isEmpty());
    }

    /** Robolectric's clock stands still, so RateLimiter would drop a tap on a view id tapped before in the run. */
    public static void clearTapThrottle() throws Exception {
        Field lastTimes = RateLimiter.class.getDeclaredField("lastTimes");
        lastTimes.setAccessible(true);
        ((SparseArray<?>) lastTimes.get(null)).clear();
    }

    public static void answerRight(int count) throws Exception {
        int level = UserInfo.getInstance().getLevel() + count;
        for (int i = 0; i < count; i++) {
            JSONObject question = post("/game/get_question", "").getJSONObject("data");
            JSONArray answers = question.getJSONObject("game_data").getJSONArray("answer_list");
            for (int a = 0; a < answers.length(); a++) {
                if (answers.getJSONObject(a).getInt("wrong_status") == 1) {
                    post("/game/submit_answer", "&question_id=" + question.getString("question_id")
                            + "&user_answer=" + URLEncoder.encode(answers.getJSONObject(a).getString("answer_name"), "UTF-8"));
                }
            }
        }
        UserInfo.getInstance().refreshUserInfo();
        Looping.until(() -> UserInfo.getInstance().getLevel() == level);
    }

    static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestBaseApplication.server.url() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("yid=" + UserInfo.getInstance().getYid() + form).getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
