package com.liquid.box.fragment;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;

import ad.waterfall.EventReporter;

/**
 * Base of the app's tab fragments: tracks whether the fragment is paused, styles the status bar,
 * and reports the page's entry and leave under getPageName() while the fragment is both resumed
 * and visible to the user (the tabs drive setUserVisibleHint).
 */
public class BaseFragment extends Fragment {

    protected boolean isPaused = false;

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // Only a tab the user can see counts. A hidden tab reports when setUserVisibleHint makes
        // it visible.
        if (getUserVisibleHint()) {
            reportPage(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        if (getUserVisibleHint()) {
            reportPage(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Read before super changes it, so a real change can be told from a repeated call.
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // Only while resumed and only on a change. onResume and onPause cover the other cases, so
        // no entry is reported twice.
        if (isResumed() && wasVisible != isVisibleToUser) {
            reportPage(isVisibleToUser);
        }
    }

    private void reportPage(boolean entry) {
        if (entry) {
            EventReporter.reportEntryPage(getPageName(), new HashMap<String, String>());
        } else {
            EventReporter.reportLeavePage(getPageName(), new HashMap<String, String>());
        }
    }

    public void initImmersionBar() {
        ImmersionBar.with(this).init();
    }

    /**
     * Same effect as initImmersionBar().
     */
    public void initStatusBar() {
        initImmersionBar();
    }

    /**
     * Same effect as initImmersionBar().
     */
    public void applyStatusBar() {
        initImmersionBar();
    }

    public String getPageId() {
        return getClass().getSimpleName();
    }

    public String getPageName() {
        return getPageId();
    }
}
