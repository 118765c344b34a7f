// Stand-in for the maker's analytics SDK (BoxTracker): nothing is uploaded; the events it is given
// are kept in memory, in order, each as its name plus its parameters, and handed on to the app's
// local event store (EventTracker).
package com.liquid.stat.boxtracker.core;

import ad.waterfall.EventTracker;

import com.liquid.box.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BoxTracker {

    public static String packageName = "";
    public static final List<Map<String, String>> events = new ArrayList<>();
    private static final String sessionId = UUID.randomUUID().toString();
    private static final Map<String, String> commonParams = new HashMap<>();

    public static String getSessionId() {
        return sessionId;
    }

    public static Map<String, String> getCommonParams() {
        return commonParams;
    }

    public static void trackEvent(String eventName, Map<String, String> params) {
        keep(eventName, null, params);
        EventTracker.trackEvent(eventName, params);
    }

    public static void trackEntryPage(String pageName, Map<String, String> params) {
        keep("b_entry_page", pageName, params);
        EventTracker.startPage(BaseApplication.getContext(), pageName, "b_entry_page", params);
    }

    public static void trackLeavePage(Map<String, String> params) {
        keep("b_leave_page", null, params);
        EventTracker.trackEvent("b_leave_page", params);
    }

    private static synchronized void keep(String eventName, String pageName, Map<String, String> params) {
        Map<String, String> event = new HashMap<>();
        if (params != null) {
            event.putAll(params);
        }
        event.put("event_name", eventName);
        if (pageName != null) {
            event.put("act_page", pageName);
        }
        events.add(event);
    }
}
