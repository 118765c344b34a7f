package ad.waterfall;

/**
 * The app's ids at the outside services. The real ids are not known here: each is a plain
 * placeholder.
 */
public class ConfigValues {

    /**
     * Each getter returns a fixed literal and reads no setting, so changing an id means editing
     * its method.
     */
    public static String getWeChatAppId() {
        return "wx_app_id";
    }

    /** The GDT (Tencent ads) app id. */
    public static String getTencentAppId() {
        return "gdt_app_id";
    }

    /** The Pangle (tt) app id. */
    public static String getTtAppId() {
        return "tt_app_id";
    }

    /** The Kuaishou (ks) app id. */
    public static String getKsAppId() {
        return "ks_app_id";
    }
}
