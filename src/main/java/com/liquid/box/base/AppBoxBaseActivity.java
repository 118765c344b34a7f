package com.liquid.box.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;

import ad.waterfall.EventReporter;

/**
 * Base of the app's activities: keeps the page the user came from (extra "from"), styles the
 * status bar once the content is set, and reports the page's entry and leave under getPageId().
 */
public class AppBoxBaseActivity extends AppCompatActivity {

    protected String mFrom;

    /**
     * Extras are put after "from", so an extras bundle holding its own "from" key replaces it.
     */
    public static void setFrom(Intent intent, String from, Bundle extras) {
        intent.putExtra("from", from);
        if (extras != null) {
            intent.putExtras(extras);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the starter did not set "from".
        mFrom = getIntent().getStringExtra("from");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the status bar is styled once the subclass has set its content.
        initImmersionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume and paired with the leave in onPause, so coming back counts as
        // a new entry.
        EventReporter.reportEntryPage(getPageId(), new HashMap<String, String>());
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventReporter.reportLeavePage(getPageId(), new HashMap<String, String>());
    }

    public void initImmersionBar() {
        ImmersionBar.with(this).init();
    }

    /**
     * Defaults to the class name. Subclasses override it to give a fixed page id.
     */
    public String getPageId() {
        return getClass().getSimpleName();
    }
}
