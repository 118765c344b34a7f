// Stand-in for the maker's analytics SDK (BoxTracker): an app action (the app only declares one).
package com.liquid.stat.boxtracker.model;

public class AppAction {
}
