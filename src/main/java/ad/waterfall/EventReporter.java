/*
 * Sends analytics events to two trackers, each time with shared device and user fields added.
 * Until the stored "is_first_enter_home" flag turns false, reportEvent does not send: on a new
 * thread it appends the event to a JSON list kept in preferences, while the page entry and leave
 * reports are simply dropped.
 */
package ad.waterfall;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.appbox.baseutils.GlobalConfig;
import com.liquid.box.BaseApplication;
import com.liquid.stat.boxtracker.core.BoxTracker;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventReporter {

  public static void reportEvent(String eventName, Map<String, String> params) {

    // Until the first entry is done, events are cached instead of reported
    if (PrefsHelper.getBoolean("file_user_data", "is_first_enter_home", true)) {
      // The map is captured for the cache thread, which reads it later, not at the moment of the
      // call.
      final Map<String, String> cachedParams = params;
      PriorityThreadFactory.createThread("tracker_cache", new Runnable() {
        @Override
        public void run() {
          // An empty stored string means no events are cached yet, so the list starts empty.
          String string = PrefsHelper.getString(
              "file_user_data", "key_tracker_cache", "");
          List<String> list = new ArrayList<>();
          if (!TextUtils.isEmpty(string)) {
            JSONArray array = JSONArray.parseArray(string);
            for (int i = 0; i < array.size(); i++) {
              String obj = array.get(i).toString();
              list.add(obj);
            }
          }
          Map<String, String> map = new HashMap<>();
          map.put("event_name", eventName);
          // Params are stored as a JSON string inside each entry, so every list item is a string
          // holding "event_name" and a nested "params" string.
          map.put("params",JSON.toJSONString(cachedParams));

          list.add(JSON.toJSONString(map));
          String strings = JSON.toJSONString(list);
          Logger.log("saveString", strings);
          // The whole list is written back each time, replacing the previous cache.
          PrefsHelper.putString("file_user_data", "key_tracker_cache", strings);
        }
      }).start();
      // Returning here means a cached event is not also sent now.
      return;
    }

    try {
      // A null map is replaced here because fillCommonParams can only add to a map it is given; a
      // new map made there would not reach the trackers.
      if (params == null) {
        params = new HashMap<>();
      }
      fillCommonParams(params);
      BoxTracker.trackEvent(eventName,params);
      // The map is turned into a JSON string and back into a fastjson JSONObject, the form the
      // second tracker takes.
      JSONObject jsonobj = JSON.parseObject(JSON.toJSONString(params));
      TCAgent.onEvent(BaseApplication.getHostContext(),eventName,"",jsonobj);
      Logger.log("ReportBoxTracker",
          "eventName=" + eventName );
    } catch (Exception e) {

    }
  }

  /**
   * Before the first home entry the event is dropped, not cached.
   */
  public static void reportEntryPage(String eventName, Map<String, String> params) {
    if (PrefsHelper.getBoolean("file_user_data", "is_first_enter_home", true)) {
      return;
    }
    fillCommonParams(params);
    BoxTracker.trackEntryPage(eventName,params);
    Logger.log("ReportBoxTracker",
        "eventName=b_entry_page" + " act_page=" + eventName);
  }

  public static void reportLeavePage(String eventName, Map<String, String> params) {
    if (PrefsHelper.getBoolean("file_user_data", "is_first_enter_home", true)) {
      return;
    }

    fillCommonParams(params);
    BoxTracker.trackLeavePage(params);
    Logger.log("ReportBoxTracker",
        "eventName=b_leave_page" + " act_page=" + eventName);
  }

  /**
   * The map is changed in place; the caller must pass a non-null map, since a map made here for
   * null is lost on return.
   */
  private static void fillCommonParams(Map<String, String> params) {
    if (params == null) {
      params = new HashMap<>();
    }

    params.put("device_id", GlobalConfig.getInstance().getDeviceId());
    // The tourist flag is sent as the string "true" or "false".
    params.put("is_travel", UserInfo.getInstance().isTourist() + "");
    params.put("user_id", UserInfo.getInstance().getUserId());
    params.put("gender", UserInfo.getInstance().getGender());
    params.put("yid", UserInfo.getInstance().getYid());
  }



}
