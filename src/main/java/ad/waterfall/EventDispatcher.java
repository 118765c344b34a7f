/*
 * Persists tracking events as EventRecord rows through the EventStore singleton and reads them
 * back for upload. addEventObject turns an Event into JSON with fastjson and passes it through
 * addEvent to addRecord, which saves it under an empty id. buildDataBlock does the reverse: it
 * loads all stored records, parses each JSON string back into an Event and collects the event ids
 * in a separate list. removeEvents then deletes records by those ids.
 */
package ad.waterfall;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.liquid.stat.boxtracker.model.DataBlock;
import com.liquid.stat.boxtracker.model.Event;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {

    /**
     * Holds the record most recently saved by addRecord and is overwritten on every call.
     */
    private static EventRecord lastRecord;

    public static void flush() {
        EventStore.getInstance().flush();
    }

    public static void addEvent(String eventId, String object) {
        // Null or empty JSON is rejected with an exception, so records stored through this path
        // always carry event text.
        if (TextUtils.isEmpty(object)) {
            throw new NullPointerException("eventString is null");
        }
        addRecord("", eventId, object);
    }

    /**
     * 获取事件记录个数
     */
    public static long getStoredCount() {
        return EventStore.getInstance().count();
    }

    public static DataBlock buildDataBlock() {
        DataBlock dataBlock = new DataBlock();
        List<EventRecord> eventRecordList = EventStore.getInstance().queryAll();
        if (eventRecordList == null) {
            return null;
        }
        List<String> eventsIds = new ArrayList<String>();
        List<Event> dataList = new ArrayList<Event>();
        // Every record adds one entry to eventsIds, with "" when its id is missing. Only records
        // with non-empty JSON add an Event, so the two lists can differ in length. parseObject
        // returns null for unparsable text, and that null is added to dataList.
        for (int j = 0; j < eventRecordList.size(); j++) {
            if (!TextUtils.isEmpty(eventRecordList.get(j).getEventString())) {
                dataList.add(JsonUtils.parseObject(eventRecordList.get(j).getEventString(), Event.class));
            }
            if (!TextUtils.isEmpty(eventRecordList.get(j).getEventId())) {
                eventsIds.add(eventRecordList.get(j).getEventId());
            } else {
                eventsIds.add("");
            }
        }

        dataBlock.setEventIds(eventsIds);
        dataBlock.setEvent(dataList);
        return dataBlock;
    }

    public static void addRecord(String id, String eventId, String event) {
        addRecord(id, eventId, event, null);
    }

    public static void addRecord(String id, String eventId, String event, String profile) {
        lastRecord = new EventRecord(null, id, eventId, event, profile);
        EventStore.getInstance().save(lastRecord);
    }

    public static void addEventObject(Object obj) {
        if (obj instanceof Event) {
            Event event = (Event) obj;
            String eventId = event.getEvent_id();
            // The whole Event is stored as JSON, while its id is passed separately so it can be
            // matched by removeEvents.
            String eventJson = JSONObject.toJSONString(obj);
            addEvent(eventId, eventJson);
        }
    }

    public static synchronized void removeEvents(List<String> list) {
        EventStore.getInstance().delete(list);
    }
}
