package ad.waterfall;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tabs the configuration asks for; while it is empty the default tabs are shown.
 */
public class AppInitializer2 {
    /**
     * One static, mutable list shared by every reader; clearing it brings back the default tabs.
     */
    public static List<TabItem> tabItems = new ArrayList<>();

    public static class TabItem {
        public String key;
        public String title;
        public String selectedUrl;
        public String normalUrl;
        public int position;
    }
}
