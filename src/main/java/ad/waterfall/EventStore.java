package ad.waterfall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liquid.box.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The analytics events waiting for upload. They are held in memory and written to a file in the
 * app's files directory on flush; the file is read back when the store is first used.
 */
public class EventStore {
    private static EventStore instance;
    private final File file;
    private final List<EventRecord> records = new ArrayList<>();
    /**
     * Restarts at 1 in each process, so loaded records are renumbered in file order.
     */
    private long nextRowId = 1;

    private EventStore(File file) {
        this.file = file;
        String json = file.exists() ? FileUtils2.readFile(file) : null;
        List<EventRecord> saved = null;
        try {
            // Gson gives null for null input, so a missing file leaves the store empty.
            saved = new Gson().fromJson(json, new TypeToken<ArrayList<EventRecord>>() {}.getType());
        } catch (Exception e) {
            // A corrupt file is logged and dropped, and the next flush overwrites it.
            Logger.e("EventStore", "unreadable store: " + e.getMessage());
        }
        if (saved != null) {
            for (EventRecord record : saved) {
                save(record);
            }
        }
    }

    /**
     * Lazy and synchronized, so only one store ever reads the file.
     */
    public static synchronized EventStore getInstance() {
        if (instance == null) {
            instance = new EventStore(new File(BaseApplication.getContext().getFilesDir(), "event_store.json"));
        }
        return instance;
    }

    public synchronized void save(EventRecord record) {
        record.setRowId(nextRowId++);
        records.add(record);
    }

    public synchronized long count() {
        return records.size();
    }

    public synchronized List<EventRecord> queryAll() {
        // A copy, so callers can iterate while others save or delete.
        return new ArrayList<>(records);
    }

    /**
     * Removes the records with the given event ids.
     */
    public synchronized void delete(List<String> eventIds) {
        // Walks backward so that removing an element does not skip the one after it.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (eventIds.contains(records.get(i).getEventId())) {
                records.remove(i);
            }
        }
    }

    public synchronized void flush() {
        // Replaces the file with all records in memory; records saved after the last flush are
        // lost if the process dies.
        FileUtils2.writeString(file, new Gson().toJson(records), false);
    }
}
