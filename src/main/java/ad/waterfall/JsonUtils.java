/*
 * Converts JSON text to model objects with fastjson and builds the upload payload. toJsonReport
 * starts from BoxTracker's common parameters and adds report_time. It then flattens each Event of
 * a DataBlock into one object, with custom parameters placed next to the fixed fields, and puts
 * them all under "events".
 */
package ad.waterfall;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.liquid.stat.boxtracker.core.BoxTracker;
import com.liquid.stat.boxtracker.model.DataBlock;
import com.liquid.stat.boxtracker.model.Event;
import com.liquid.stat.boxtracker.model.KeyValueBean;

import java.util.List;
import java.util.Map;

public class JsonUtils {
    /**
     * Keys that every event object must contain. The array is empty here, so the check loop in
     * toJsonReport does nothing until keys are added.
     */
    public static String[] requiredKeys = {};//必传字段

    /**
     * json字符串转实体类
     */
    public static <T> T parseObject(String jsonString, Class<T> clazz) {
        T ob = null;
        try {
            // Any parse exception is printed and null is returned, so callers must handle a null
            // result.
            ob = JSON.parseObject(jsonString, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ob;
    }

    public static JSONObject toJsonReport(DataBlock dataBlock) {

        Map<String, String> globalMap = BoxTracker.getCommonParams();
         JSONObject jsonObject = new JSONObject();
        if (globalMap != null && !globalMap.isEmpty() && globalMap.size() > 0) {
            for (String str : globalMap.keySet()) {

                // Null or empty common values are written as "", so every common key is always
                // present in the report.
                if (!TextUtils.isEmpty(globalMap.get(str))) {
                    jsonObject.put(str, globalMap.get(str));
                } else {
                    jsonObject.put(str, "");
                }
            }

        }



        jsonObject.put("report_time", String.valueOf(TimeUtils.getNow()));


        JSONArray jsonArray = new JSONArray();

        List<Event> events = dataBlock.getEvent();

        for (Event e : events) {
            JSONObject eventJson = new JSONObject();
            eventJson.put("event_name", e.getEvent_name());
            eventJson.put("act_page", e.getAct_page());
            eventJson.put("refer", e.getRefer());
            eventJson.put("session_id", e.getSession_id());
            eventJson.put("event_id", e.getEvent_id());
            eventJson.put("timestamp", String.valueOf(e.getTimestamp()));

            if (e.getParameter() != null && e.getParameter().size() > 0) {
                for (KeyValueBean bean : e.getParameter()) {
                    // Parameters are written after the fixed fields, so a parameter named for
                    // example "event_name" replaces the fixed value.
                    eventJson.put(bean.getName(), bean.getValue());
                }
            }


            for (String key : requiredKeys) {
                Object o = eventJson.get(key);
                // A missing package_name is filled from BoxTracker.packageName; any other missing
                // required key becomes "".
                if (key.equals("package_name") && o == null) {
                    eventJson.put(key, BoxTracker.packageName);
                } else if (o == null) {
                    eventJson.put(key, "");
                }

            }


            // Events without an id are built but left out of the array.
            if (!TextUtils.isEmpty(e.getEvent_id())) {
                jsonArray.add(eventJson);
            }

        }
//event的数据
        jsonObject.put("events", jsonArray);

        return jsonObject;
    }
}
