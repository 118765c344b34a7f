// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the view a
// self-rendered ad's video is bound to, a plain FrameLayout that plays nothing.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
