/*
 * Tracks the activity most recently created or resumed, holding it only weakly, and clears it when
 * that same activity is destroyed; the other lifecycle callbacks do nothing. One shared instance
 * serves both the registered callbacks and the callers of getActivity.
 */
package ad.waterfall;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the activity on top. The Application registers it with
 * registerActivityLifecycleCallbacks at start.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker instance = new ActivityTracker();
    /**
     * Weak, so the tracker never keeps a dead activity alive; get() can turn null after collection
     * even before onActivityDestroyed runs.
     */
    private WeakReference<Activity> current;

    public static ActivityTracker getInstance() {
        return instance;
    }

    /**
     * The activity created or resumed last, or null when none is alive.
     */
    public Activity getActivity() {
        return current == null ? null : current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Identity check: with A then B resumed, destroying A leaves B current.
        if (getActivity() == activity) {
            current = null;
        }
    }
}
