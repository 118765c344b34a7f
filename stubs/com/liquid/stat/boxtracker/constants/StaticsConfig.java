// Stand-in for the maker's analytics SDK (BoxTracker): its debug switch.
package com.liquid.stat.boxtracker.constants;

public class StaticsConfig {

    public static boolean DEBUG = false;
}
