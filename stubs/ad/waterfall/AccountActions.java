// Stand-in for the risk-control (device fingerprint) SDK behind ad.waterfall.AccountActions, which
// no file holds and no registry serves: the server's risk-control info is logged on the device; no
// fingerprint is taken or sent.
package ad.waterfall;

import android.content.Context;
import android.util.Log;

public class AccountActions {
    public static void handleAction(Context context, String riskControlInfo) {
        Log.d("AccountActions", "risk-control info: " + riskControlInfo);
    }
}
