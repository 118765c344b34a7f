// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api), which no registry serves: a loaded feed
// ad.
package com.baidu.mobads.sdk.api;

public class NativeResponse {
    NativeResponse() {
    }
}
