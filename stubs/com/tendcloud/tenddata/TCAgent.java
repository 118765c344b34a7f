// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), which no registry serves:
// events are logged on the device, not sent.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
    public static void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
        Log.d("TCAgent", eventId + " " + label + " " + params);
    }
}
