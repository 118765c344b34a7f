// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: a
// full-screen draw video ad, shown like a feed video.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTDrawFeedAd extends TTFeedAd {
    TTDrawFeedAd(AdSlot slot, int index, Context context) {
        super(slot, index, context);
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }
}
