// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: play settings the app
// hands to a show call. The stand-in plays through at once, whatever they say.
package com.kwad.sdk.api;

public interface KsVideoPlayConfig {
    void setVideoSoundEnable(boolean enable);

    boolean isVideoSoundEnable();

    void setShowLandscape(boolean showLandscape);

    boolean isShowLandscape();

    void setSkipThirtySecond(boolean skip);

    boolean isSkipThirtySecond();

    void setShowScene(String scene);

    String getShowScene();
}
