/*
 * Fetches lottery info from the server and keeps it in a public static list that other code reads.
 * loadLotteryInfo posts with no parameters. On a response with code 1, it parses data.info with
 * Gson into an ArrayList of LotteryInfoEntity and replaces the list.
 */
package ad.waterfall;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvalix.answer.lottery.LotteryInfoEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppStateHelper {
    /**
     * Null until a successful load, and replaced whole on each success. Errors, non-1 codes and
     * parse failures leave it unchanged.
     */
    public static List<LotteryInfoEntity> lotteryInfoList;

    public static void loadLotteryInfo() {
        RetrofitHttpManager.post("http://api.example/reward/lucky_draw_info")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        String bodyString = (String) result;
                        try {
                            JSONObject jsonObject = new JSONObject(bodyString);
                            if (jsonObject.optInt("code") == 1) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                // The anonymous TypeToken subclass keeps the generic element type,
                                // so Gson builds LotteryInfoEntity objects.
                                Type type = new TypeToken<ArrayList<LotteryInfoEntity>>() {
                                }.getType();
                                lotteryInfoList = new Gson().fromJson(data.optJSONArray("info").toString(), type);
                            }
                        } catch (Exception e) {
                        }
                        // The raw body is logged after the parse attempt whether or not parsing
                        // succeeded, because parse failures are swallowed silently.
                        Logger.log("LOTTERY_URL", "result=" + bodyString);
                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                });
    }

}
