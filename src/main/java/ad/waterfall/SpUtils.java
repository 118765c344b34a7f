package ad.waterfall;

import com.liquid.box.BaseApplication;

/**
 * The review mode's stored strings (its liked lists) and its bundled question and article data.
 */
public class SpUtils {
    private static final String FILE = "file_review_like_data";

    public static String get(String key) {
        // A missing key gives an empty string rather than null.
        return PrefsHelper.getString(FILE, key, "");
    }

    public static void put(String key, String value) {
        PrefsHelper.putString(FILE, key, value);
    }

    /**
     * The question groups of review tab 1 (Data1Entry list) as JSON.
     */
    public static String getTab1Json() {
        // Read from the app's assets on each call; this class does not cache it.
        return FileUtils2.readAssetFile(BaseApplication.getContext(), "review_tab1.json");
    }

    /**
     * The articles of review tab 2 (Data2Entry list) as JSON.
     */
    public static String getTab2Json() {
        return FileUtils2.readAssetFile(BaseApplication.getContext(), "review_tab2.json");
    }
}
