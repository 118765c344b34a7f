// Stand-in for the maker's ad-exchange (ADX) client SDK: the results of its anti-cheat checks of
// the device, which the ad events carry. The stand-in runs no check: a clean device.
package com.liquid.adx.sdk.utils;

public class AdxCheatingCheckUtils {
    public static boolean isUserUsbDebug;
    public static int serviceCounts;
    public static boolean isHook;
    public static boolean isEmulator;
    public static boolean isRunningInVirtualApk;
    public static boolean isWifiProxy;
    public static boolean isVPN;
    public static boolean isXposedExistAndDisableIt;
    public static boolean isRoot;
}
