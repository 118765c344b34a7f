/*
 * Holds a pending action string and the package's file provider authority.
 */
package ad.waterfall;

public class FileProviderConfig {

    public static String pendingWeChatAction = "";

    public static String fileProviderAuthority = String.format("%1$s.fileprovider", "com.answer.yiwan");
}
