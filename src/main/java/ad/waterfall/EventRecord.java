package ad.waterfall;

/**
 * One stored analytics event: its JSON and the id it is reported and deleted by.
 */
public class EventRecord {
    private Long rowId;
    private String id;
    /**
     * EventStore.delete matches on this id, not on id.
     */
    private String eventId;
    private String eventString;
    private String profile;

    /**
     * @param rowId null for a new record; the store numbers it when saving
     */
    public EventRecord(Long rowId, String id, String eventId, String eventString, String profile) {
        this.rowId = rowId;
        this.id = id;
        this.eventId = eventId;
        this.eventString = eventString;
        this.profile = profile;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventString() {
        return eventString;
    }

    /**
     * Package-private, so only code in this package, such as EventStore, can renumber a record.
     */
    void setRowId(Long rowId) {
        this.rowId = rowId;
    }
}
