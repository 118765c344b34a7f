// Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api), which no registry serves: what the SDK
// may read on the device. The stand-in reads nothing, so they change nothing here.
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {
    public static void setPermissionReadDeviceID(boolean allow) {
    }

    public static void setPermissionLocation(boolean allow) {
    }

    public static void setPermissionStorage(boolean allow) {
    }

    public static void setPermissionAppList(boolean allow) {
    }
}
