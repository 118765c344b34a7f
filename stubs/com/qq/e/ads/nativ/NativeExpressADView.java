// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: a loaded template ad,
// itself a plain FrameLayout. Once on screen it reports exposure; a click on it reports a click.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GdtStandIn;

public class NativeExpressADView extends FrameLayout {
    NativeExpressADView(Context context, final NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked(NativeExpressADView.this);
            }
        });
        GdtStandIn.whenShown(this, new Runnable() {
            @Override
            public void run() {
                listener.onADExposure(NativeExpressADView.this);
            }
        });
    }
}
