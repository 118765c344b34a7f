package ad.waterfall;

import java.util.UUID;

public class ReportIdUtils {

    /**
     * A new unique id for a reported event or page.
     */
    public static String generateId() {
        // A random version 4 UUID: 36 characters with hyphens.
        return UUID.randomUUID().toString();
    }
}
