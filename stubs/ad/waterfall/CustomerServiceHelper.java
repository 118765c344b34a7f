// Stand-in for the customer-service chat SDK behind ad.waterfall.CustomerServiceHelper, which no
// file holds and no registry serves: starting a chat is logged on the device; no chat opens.
package ad.waterfall;

import android.util.Log;

public class CustomerServiceHelper {
    public static final String appKey = "";

    public static void startCustomerService(String appKey) {
        Log.d("CustomerServiceHelper", "start customer service, app key \"" + appKey + "\"");
    }
}
