// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: starting succeeds for a
// non-empty app id, at once and without network I/O.
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        GdtStandIn.appContext = context.getApplicationContext();
        return true;
    }
}
