// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: a loaded feed ad. Its
// template view is a plain FrameLayout.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class KsFeedAd {
    private View feedView;

    KsFeedAd() {
    }

    public View getFeedView(Context context) {
        if (feedView == null) {
            feedView = new FrameLayout(KsStandIn.context(context));
        }
        return feedView;
    }
}
