/*
 * Tests the daily lucky-reward list. The first test opens it from the home screen's reward icon
 * through the shared UpdateDialogs.luckListDialog, checks the right-answer count and tiers, is
 * refused a tier not yet reached, claims a reached one and follows the reward dialog to the My
 * tab. The second binds the adapter directly to show that a reused row counts down only the day it
 * was last bound to.
 */
package com.belvalix.answer.home.answer.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.Looping;
import com.belvalix.answer.Player;
import com.belvalix.answer.home.HomeActivity;
import com.belvalix.answer.home.answer.entity.LuckListEntry;
import com.belvalix.answer.home.me.PersonFragment;
import com.google.gson.Gson;
import com.liquid.box.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import ad.waterfall.AppConfig;
import ad.waterfall.UpdateDialogs;
import ad.waterfall.UserInfo;

/** The daily lucky rewards, from the quiz screen's reward icon. */
@RunWith(RobolectricTestRunner.class)
public class LuckListAdapterTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheTiersClaimsAReachedOneAndGoesToWithdrawIt() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for config status 0 and login before switching to a new account.
        Looping.until(() -> AppConfig.status == 0 && UserInfo.getInstance().isLoggedIn());
        Player.newWeChatUser();
        activity.findViewById(R.id.lay_lottery2).performClick();
        // The list dialog is held in a static field; the same instance is shown again when the
        // icon is tapped a second time.
        Looping.until(() -> UpdateDialogs.luckListDialog != null && UpdateDialogs.luckListDialog.isShowing());
        Dialog list = UpdateDialogs.luckListDialog;
        assertEquals("今日已答对0题", text(list.getWindow().getDecorView(), R.id.tv_title));
        list.findViewById(R.id.img_close).performClick();
        Player.answerRight(2);
        double cash = Player.cash();

        // Opened again, the list's title counts the answers since.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.lay_lottery2).performClick();
        // Waits on the dialog captured earlier, since a second tap shows that same one.
        Looping.until(() -> list.isShowing());
        assertEquals("今日已答对2题", text(list.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView tiers = list.findViewById(R.id.luck_list);
        // The tiers come in a separate reply, so the wait is for all three rows.
        Looping.until(() -> tiers.getChildCount() == 3);
        assertEquals("答对2题领0.3元", text(tiers.getChildAt(0), R.id.tv_desc));
        // The progress and total views are read together, giving "2" and "/4".
        assertEquals("2/4", text(tiers.getChildAt(1), R.id.progress) + text(tiers.getChildAt(1), R.id.total_progress));

        tiers.getChildAt(1).findViewById(R.id.tv_withdraw).performClick();
        // The second tier needs 4 right answers, so with 2 the toast says 2 more are needed.
        assertEquals("再答对2题可领取", ShadowToast.getTextOfLatestToast());
        // Lets a second of looper time pass before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tiers.getChildAt(0).findViewById(R.id.tv_withdraw).performClick();
        assertTrue(Looping.until(() -> !list.isShowing()));
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("获得0.3元", text(reward.getWindow().getDecorView(), R.id.tv_title));
        // Claiming the first tier adds 0.3 yuan to the balance.
        assertEquals(cash + 0.3, Player.cash(), 0.001);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        reward.findViewById(R.id.tv_withdraw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reward.isShowing());
        // After withdrawing, the only visible fragment must be the My tab's PersonFragment.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isVisible()) assertTrue(tab instanceof PersonFragment);
        }
    }

    @Test
    public void aRowBoundToAnotherDayCountsDownThatDayOnly() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two days with the same status but expiry values 100 and 3.
        LuckListEntry.DataBean.DayListBean[] days = new Gson().fromJson("[{'btn_status':2,'expire_time':100},{'btn_status':2,'expire_time':3}]",
                LuckListEntry.DataBean.DayListBean[].class);
        LuckListAdapter adapter = new LuckListAdapter(activity, Arrays.asList(days));
        LuckListAdapter.ViewHolder row = adapter.createHolder(new FrameLayout(activity), 0);
        adapter.bindHolder(row, 0);
        // The holder is rebound to the second day; five seconds later its text must come from that
        // day's short countdown, not from the first day's larger value.
        adapter.bindHolder(row, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(text(row.itemView, R.id.tv_time).startsWith("00:00:0"));
    }
}
