package ad.waterfall;

public class FileProviderConfig {

    public static String emptyValue = "";

    public static String fileProviderAuthority = String.format("%1$s.fileprovider", "com.answer.yiwan");
}
