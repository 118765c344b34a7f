// Stand-in for the maker's analytics SDK (BoxTracker): a batch of stored events and their ids.
package com.liquid.stat.boxtracker.model;

import java.util.List;

public class DataBlock {

    private List<String> eventIds;
    private List<Event> event;

    public void setEventIds(List<String> eventIds) {
        this.eventIds = eventIds;
    }

    public List<Event> getEvent() {
        return event;
    }

    public void setEvent(List<Event> event) {
        this.event = event;
    }
}
