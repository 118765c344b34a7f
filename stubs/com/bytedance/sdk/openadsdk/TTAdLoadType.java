// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: whether a
// request is a preload or a load for showing.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD, PRELOAD
}
