// Stand-in for the Sigmob ad SDK (com.sigmob.windad), which no registry serves: the start settings.
package com.sigmob.windad;

public class WindAdOptions {
    final String appId;

    public WindAdOptions(String appId, String appKey, boolean usePersonalizedAdvertising) {
        this.appId = appId;
    }
}
