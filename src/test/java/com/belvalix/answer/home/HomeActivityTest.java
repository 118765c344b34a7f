/*
 * Drives HomeActivity in Robolectric from launch to rotation. The test polls with Looping.until
 * until three things hold at once: the config has left review mode (AppConfig.status 0), the user
 * is logged in and the answer tab shows. It then posts a MessageEvent to switch to the "my" tab,
 * and recreates the activity to see which tab survives. The visible helper is behind every tab
 * check.
 */
package com.belvalix.answer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.belvalix.answer.Looping;
import com.belvalix.answer.home.answer.HomeAnswerFragment;
import com.belvalix.answer.home.me.PersonFragment;
import com.belvalix.answer.home.review.ReviewTab2Fragment;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import ad.waterfall.AppConfig;
import ad.waterfall.UserInfo;

/** The app starts against the backend, leaves review mode when the config says so, and switches tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Returns the first visible fragment in the support fragment manager, or null when none is
     * visible, so a second visible fragment would go unseen here.
     */
    private Fragment visible(HomeActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        return null;
    }

    @Test
    public void startsLogsInLeavesReviewModeAndSwitchesTabs() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity activity = controller.get();
        // Just after setup the config reply may or may not have arrived yet, so either the review
        // tab shows or the status is already 0.
        assertTrue(visible(activity) instanceof ReviewTab2Fragment || AppConfig.status == 0);
        Looping.until(() -> AppConfig.status == 0 && visible(activity) instanceof HomeAnswerFragment && UserInfo.getInstance().isLoggedIn());
        assertTrue(UserInfo.getInstance().isLoggedIn());
        assertTrue(visible(activity) instanceof HomeAnswerFragment);
        assertTrue(HomeActivity.isAdInit);

        EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
        // The tab switch runs on the main looper, so it is idled before the visible tab is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(activity) instanceof PersonFragment);
        // Checks that the fragment was also told it is visible to the user, not only that its view
        // is shown.
        assertTrue(visible(activity).getUserVisibleHint());

        // rotated: the restored "my" tab is hidden again and the first tab shows alone
        HomeActivity rotated = controller.recreate().get();
        // Counts every visible fragment, because visible() alone would hide a second tab left
        // showing after the restore.
        int shown = 0;
        for (Fragment f : rotated.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) shown++;
        }
        assertEquals(1, shown);
        assertTrue(visible(rotated) instanceof HomeAnswerFragment);
    }
}
