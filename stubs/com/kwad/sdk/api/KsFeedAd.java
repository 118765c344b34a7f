// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: a loaded feed ad.
package com.kwad.sdk.api;

public class KsFeedAd {
    KsFeedAd() {
    }
}
