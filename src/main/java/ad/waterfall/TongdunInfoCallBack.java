/*
 * Base HTTP callback that parses the reply body as JSON and reads an info string from "data". A
 * non-empty string is passed to AccountActions with the application context on a new thread after
 * a 500 ms pause. Parse failures are logged, and errors do nothing. Subclasses that override
 * onSuccess must call super to keep this step, as AppConfig does.
 */
package ad.waterfall;

import android.text.TextUtils;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.liquid.box.BaseApplication;

import org.json.JSONObject;

public abstract class TongdunInfoCallBack<T>  extends SimpleCallBack<T> {
    @Override
    public void onSuccess(T t) {
        try {
            JSONObject object1 = new JSONObject(t.toString());
            // getJSONObject throws when "data" is missing, and the catch below logs it.
            JSONObject jsonObject = object1.getJSONObject("data");
            if (jsonObject != null) {
                String tongdunInfo = jsonObject.optString("tongdun_info");
                Logger.log("jdoe", "tongdun_info=" + tongdunInfo);
                if (!TextUtils.isEmpty(tongdunInfo)) {
                    PriorityThreadFactory.createThread("initFMAgent", new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If the sleep is interrupted, the trace is printed and the info
                                // string is still handled.
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            AccountActions.handleAction(BaseApplication.getContext().getApplicationContext(),tongdunInfo);
                        }
                    }).start();

                }
            }
        } catch (Exception e) {
            Logger.log("jdoe", "BaseSimpleCallBack error:" + e.getMessage());
        }



    }

    @Override
    public void onError(ApiException e) {
    }
}
