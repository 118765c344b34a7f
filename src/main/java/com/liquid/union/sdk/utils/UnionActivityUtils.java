package com.liquid.union.sdk.utils;

import android.app.Activity;

import ad.waterfall.ActivityTracker;

/**
 * The activity on top, for the networks that load and show with an activity: the one that the
 * app's ActivityTracker (registered at start) knows.
 */
public class UnionActivityUtils {
    private static final UnionActivityUtils instance = new UnionActivityUtils();

    public static UnionActivityUtils getInstance() {
        return instance;
    }

    /**
     * Asks the tracker on every call and keeps nothing here, so the result is the activity at the
     * moment of the call.
     */
    public Activity getCurrentActivity() {
        return ActivityTracker.getInstance().getActivity();
    }
}
