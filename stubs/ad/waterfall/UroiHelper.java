// Stand-in for the ad ROI reporting service behind ad.waterfall.UroiHelper, which no file holds and
// no registry serves: each impression or click is logged on the device, not sent.
package ad.waterfall;

import android.util.Log;

public class UroiHelper {
    public static void reportUroi(AdInfo adInfo, boolean impress) {
        Log.d("UroiHelper", (impress ? "impress " : "click ")
                + (adInfo == null ? "no ad" : adInfo.getSource() + " " + adInfo.getUnitId()));
    }
}
