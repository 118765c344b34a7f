// Stand-in for the attribution reporting service behind ad.waterfall.ActivateHelper, which no file
// holds and no registry serves: each event is logged on the device, not sent.
package ad.waterfall;

import android.util.Log;

import java.util.Arrays;

public class ActivateHelper {
    public static void activate() {
        report("activate");
    }

    public static void reportRegister() {
        report("register");
    }

    public static void reportLogin(String userId, int code) {
        report("login", userId, code);
    }

    public static void reportLoginDialogShow() {
        report("login_dialog_show");
    }

    public static void reportBalance(long goldCoinBalance, double cashBalance) {
        report("balance", goldCoinBalance, cashBalance);
    }

    public static void onWithdrawResult(double money, int code, String msg) {
        report("withdraw_result", money, code, msg);
    }

    public static void reportProgress(int totalGameCount, String questionId, String musicId) {
        report("progress", totalGameCount, questionId, musicId);
    }

    public static void reportRight(int totalGameCount, String questionId, String musicId, String answerTime) {
        report("answer_right", totalGameCount, questionId, musicId, answerTime);
    }

    public static void reportWrong(int totalGameCount, String questionId, String musicId, String answerTime) {
        report("answer_wrong", totalGameCount, questionId, musicId, answerTime);
    }

    public static void reportErrorAd(int totalGameCount, String questionId, String musicId, String answerTime) {
        report("answer_wrong_ad", totalGameCount, questionId, musicId, answerTime);
    }

    public static void reportQuestionnaire(String result) {
        report("questionnaire", result);
    }

    private static void report(String event, Object... values) {
        Log.d("ActivateHelper", event + " " + Arrays.toString(values));
    }
}
