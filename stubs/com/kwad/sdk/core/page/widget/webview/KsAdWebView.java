// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: the web card of a draw
// ad, a plain FrameLayout that loads nothing.
package com.kwad.sdk.core.page.widget.webview;

import android.content.Context;
import android.widget.FrameLayout;

public class KsAdWebView extends FrameLayout {
    public KsAdWebView(Context context) {
        super(context);
    }
}
