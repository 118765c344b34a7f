// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: splash events.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADZoomOutListener {
    boolean isSupportZoomOut();

    void onZoomOut();

    void onZoomOutPlayFinish();

    void onADDismissed();

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onADLoaded(long expireTimestamp);

    void onNoAD(AdError adError);
}
