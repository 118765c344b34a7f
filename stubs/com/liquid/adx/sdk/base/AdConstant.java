// Stand-in for the maker's ad-exchange (ADX) client SDK: layout switches of express ads.
package com.liquid.adx.sdk.base;

public class AdConstant {
    /** Express feed ads take the full width instead of the slot's width. */
    public static boolean isAdFullWidth = false;
    /** Express feed ads take their own height instead of the slot's height. */
    public static boolean isAdAutoHeight = false;
}
