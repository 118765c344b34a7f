// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: the app's
// answers to the SDK's device questions.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public String getDevOaid() {
        return null;
    }
}
