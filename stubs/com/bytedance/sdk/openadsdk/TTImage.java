// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: an ad
// image. The stand-in's ads carry no images, so nothing hands one out.
package com.bytedance.sdk.openadsdk;

public interface TTImage {
    String getImageUrl();
}
