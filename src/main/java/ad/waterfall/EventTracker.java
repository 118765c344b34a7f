/*
 * Builds analytics Event objects for page views and custom events and passes them to
 * EventDispatcher for storage. startPage sets the current page in actPage, loads the previous
 * page's "page$eventId" marker from shared preferences into referPage and saves a new marker for
 * this page. trackEvent calls made afterwards reuse both values. An event's refer field is set
 * only when the marker is non-empty and does not contain the current page name; otherwise it is
 * "". Map entries with null values are dropped before they become KeyValueBean parameters.
 */
package ad.waterfall;

import android.content.Context;
import android.text.TextUtils;

import com.liquid.stat.boxtracker.core.BoxTracker;
import com.liquid.stat.boxtracker.model.AppAction;
import com.liquid.stat.boxtracker.model.Event;
import com.liquid.stat.boxtracker.model.KeyValueBean;
import com.liquid.stat.boxtracker.model.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventTracker {

    private static Event lastEvent;
    /**
     * Current page name, set by startPage and copied into every later event.
     */
    private static String actPage;
    /**
     * Marker loaded from preferences by startPage, in the form page$eventId as written by
     * saveReferPage.
     */
    private static String referPage;

    private static CopyOnWriteArrayList<KeyValueBean> paramBuffer = new CopyOnWriteArrayList<>();
    //事件容器
    private static ConcurrentSkipListMap<String, Event> events = new ConcurrentSkipListMap<>();
    private static Page currentPage = null;
    private static ArrayList<KeyValueBean> pageParams = new ArrayList<>();
    private static AppAction appAction = null;

    /**
     * Synchronized, so concurrent callers build and dispatch events one at a time.
     */
    public static synchronized void trackEvent(String eventName, Map<String, String> listMap) {

        Event event = new Event();
        event.setAct_page(actPage);
        // Example: with actPage "home" and referPage "detail$x1", the marker does not contain
        // "home", so refer becomes "detail$x1". When "home" is opened twice in a row, the stored
        // marker "home$..." contains "home" and refer is "".
        if (!TextUtils.isEmpty(referPage) && !TextUtils.isEmpty(actPage) && !referPage.contains(actPage)) {
            event.setRefer(referPage);
        } else {
            event.setRefer("");
        }

        Logger.debug("act page = " + actPage);
        Logger.debug("refer page = " + referPage);

        event.setEvent_name(eventName);
        event.setSession_id(BoxTracker.getSessionId());
        long timeStamp = TimeUtils.getNow();
        event.setTimestamp(timeStamp);
        event.setEvent_id(ReportIdUtils.generateId());
        //处理属性
        if (listMap != null && !listMap.isEmpty() && listMap.size() > 0) {
            CopyOnWriteArrayList<KeyValueBean> arrayList = new CopyOnWriteArrayList<>();
            for (String str : listMap.keySet()) {
                if (listMap.get(str) != null) {
                    arrayList.add(new KeyValueBean(str, listMap.get(str)));
                }
            }
            if (!arrayList.isEmpty()) {
                event.setParameter(arrayList);
            }
        }

        dispatchEvent(event);
    }

    public static void startPage(Context context,String actpage, String eventName, Map<String, String> listMap) {
        actPage = actpage;
        // The previous marker must be loaded before the new one is saved; in the reverse order
        // referPage would be this page's own marker, and refer would always be "".
        referPage = loadReferPage(context);

        long timeStamp = TimeUtils.getNow();
        // The same id is used in the saved marker and as the page event's id, so the next page's
        // refer points at this event.
        String eventId = ReportIdUtils.generateId();
        saveReferPage(context,actpage+"$"+eventId);

        currentPage = new Page();
        // Wall-clock start time, formatted in the device's default time zone.
        currentPage.setPage_start_time(TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

        if (!TextUtils.isEmpty(referPage) && !TextUtils.isEmpty(EventTracker.actPage) && !referPage.contains(EventTracker.actPage)) {
            currentPage.setRefer(referPage);
        } else {
            currentPage.setRefer("");
        }

        currentPage.setAct_page(EventTracker.actPage);
        //清空参数
        pageParams.clear();

        Event event = new Event();
        event.setAct_page(EventTracker.actPage);
        event.setEvent_id(eventId);
        event.setSession_id(BoxTracker.getSessionId());

        if (!TextUtils.isEmpty(referPage) && !TextUtils.isEmpty(EventTracker.actPage) && !referPage.contains(EventTracker.actPage)) {
            event.setRefer(referPage);
        } else {
            event.setRefer("");
        }

        Logger.debug("act page = " + actPage);
        Logger.debug("refer page = " + referPage);

        event.setEvent_name(eventName);

        event.setTimestamp(timeStamp);

        //处理属性
        if (listMap != null && !listMap.isEmpty() && listMap.size() > 0) {
            CopyOnWriteArrayList<KeyValueBean> arrayList = new CopyOnWriteArrayList<>();
            for (String str : listMap.keySet()) {
                if (listMap.get(str) != null) {
                    arrayList.add(new KeyValueBean(str, listMap.get(str)));
                }
            }
            if (!arrayList.isEmpty()) {
                event.setParameter(arrayList);
            }
        }

        dispatchEvent(event);
    }


    private static synchronized void dispatchEvent(Event event) {
        // Guards the dispatcher, which accepts only non-null Event objects.
        if (event == null) {
            return;
        }
        EventDispatcher.addEventObject(event);
    }

    public static void removeEvents(List<String> list) {
        EventDispatcher.removeEvents(list);
    }

    private static void saveReferPage(Context context,String pageId) {
        PreferenceHelper.getInstance(context).putString2("referPage_Id", pageId);
    }

    public static void clearReferPage(Context context) {
        // Saves an empty marker, so the next startPage finds "" and sets refer to "".
        PreferenceHelper.getInstance(context).putString2("referPage_Id", "");
    }

    private static String loadReferPage(Context context) {
        return  PreferenceHelper.getInstance(context).getString("referPage_Id");
    }
}
