/*
 * Drives the task tab of HomeActivity once the config has left review mode and a WeChat user is
 * set up. The first test checks the five rows' holder types, a claim before and after enough right
 * answers, the reward dialog with its ad, the extra payout after the video, and the withdraw row
 * that moves to the My tab. The others check the coin share's reward and how AnswerPageRouter
 * handles a refused claim and a logged-out user. later() moves the main looper clock on by a
 * second before taps, so taps fall a second apart.
 */
package com.belvalix.answer.home.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.Looping;
import com.belvalix.answer.Player;
import com.belvalix.answer.home.HomeActivity;
import com.belvalix.answer.home.me.PersonFragment;
import com.belvalix.answer.home.task.entity.TaskEntity;
import com.google.gson.Gson;
import com.liquid.box.R;
import com.liquid.box.message.TaskRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ad.waterfall.AnswerPageRouter;
import ad.waterfall.AppConfig;
import ad.waterfall.UserInfo;

/** The task tab, its rows, a claim with its reward dialog and video, and go_extract. */
@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

    private static HomeActivity start() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Looping.until(() -> AppConfig.status == 0 && UserInfo.getInstance().isLoggedIn());
        Player.newWeChatUser();
        return activity;
    }

    /** Leaves a new account behind: one whose pot can be opened keeps the quiz screen's pot shaking, which Robolectric's idle never gets past. */
    @After
    public void newAccount() throws Exception {
        Player.newWeChatUser();
    }

    /**
     * Scrolls first, because RecyclerView binds holders only near the screen; then it waits until
     * the holder for that position exists.
     */
    private static View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        Looping.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listsTheTasksClaimsAFinishedOneWithItsVideoAndGoesToWithdraw() throws Exception {
        HomeActivity activity = start();
        ((ViewGroup) activity.findViewById(R.id.home_navigation)).getChildAt(1).performClick();
        RecyclerView list = activity.findViewById(R.id.recycler_task);
        // The task list is waited on until its adapter holds five rows.
        Looping.until(() -> list.getAdapter().getItemCount() == 5);
        // Expected holder class for each adapter position 0 to 4; the loop scrolls to each row
        // before comparing.
        Class<?>[] rows = {PassTaskAdapter.ViewHolder.class, PassTaskAdapter.ViewHolder.class, PassTaskAdapter.GuanfenViewHolder.class,
                PassTaskAdapter.ExtractHolder.class, PassTaskAdapter.NextLevelHolder.class};
        for (int i = 0; i < rows.length; i++) {
            row(list, i);
            assertEquals(rows[i], list.findViewHolderForAdapterPosition(i).getClass());
        }
        // The next-level row's text mentions 3.
        assertTrue(((TextView) row(list, 4).findViewById(R.id.tv_next_level_desc)).getText().toString().contains("3"));
        row(list, 0).findViewById(R.id.ib_task_btn).performClick();
        // Tapping before the goal toasts how many questions remain; a new user is 3 short here.
        assertEquals("还差3道题即可领取奖励", ShadowToast.getTextOfLatestToast());

        Player.answerRight(4);
        // The refresh event makes the list reload, and row 0's progress is polled until it shows
        // the 4 right answers.
        EventBus.getDefault().post(new TaskRefreshMessageEvent(0));
        Looping.until(() -> "4".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_progress)).getText().toString()));
        // Cash is read before the claim so each later check is a difference from it.
        double cash = Player.cash();
        later();
        row(list, 0).findViewById(R.id.ib_task_btn).performClick();
        Looping.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.go_wallet) != null);
        Dialog reward = ShadowDialog.getLatestDialog();
        // The claim pays 0.20 yuan at once, and the dialog and the balance agree.
        assertEquals("+0.20元", ((TextView) reward.findViewById(R.id.desc)).getText().toString());
        // The dialog's ad container holds one child view.
        assertEquals(1, ((ViewGroup) reward.findViewById(R.id.ad_view)).getChildCount());
        assertEquals(cash + 0.2, Player.cash(), 0.001);

        later();
        reward.findViewById(R.id.go_wallet).performClick();
        // the video plays on the ad SDK's threads: real time for them, then the clock on
        for (int step = 0; step < 200 && Player.cash() < cash + 0.3; step++) {
            // Each round lets the SDK threads run, then moves the main clock on 200 ms; at most
            // 200 rounds are tried.
            Looping.idle(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // The video adds a further 0.20, for 0.4 in all; the loop's threshold of 0.3 lies between
        // 0.2 and 0.4, so the loop stops once the second payout arrives.
        assertEquals(cash + 0.4, Player.cash(), 0.001);

        later();
        // Row 3 is the withdraw row, whose button should switch to the My tab.
        row(list, 3).findViewById(R.id.ib_task_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every visible tab must be the My tab's PersonFragment.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isVisible()) assertTrue(tab instanceof PersonFragment);
        }
    }

    @Test
    public void theCoinShareShowsTheCoinsItCredits() throws Exception {
        HomeActivity activity = start();
        Player.answerRight(8);
        ((ViewGroup) activity.findViewById(R.id.home_navigation)).getChildAt(1).performClick();
        RecyclerView list = activity.findViewById(R.id.recycler_task);
        Looping.until(() -> list.getAdapter().getItemCount() == 5);
        later();
        // Row 2 is the coin-share row, claimable after 8 right answers.
        row(list, 2).findViewById(R.id.ib_task_btn).performClick();
        Looping.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.go_wallet) != null);
        // The dialog shows the coins that the share credits.
        assertEquals("+100000金币", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.desc)).getText().toString());
    }

    @Test
    public void aClaimTheServerRefusesToastsAndALoggedOutUserIsAskedToLogIn() throws Exception {
        HomeActivity activity = start();
        // A task needs only an id and a type here to go through the router.
        TaskEntity.CgTaskListBean task = new Gson().fromJson("{task_id:'2', type:'win'}", TaskEntity.CgTaskListBean.class);
        later();
        // The backend reports this task as not finished, and the router toasts that.
        AnswerPageRouter.onTaskItemClick(activity, task);
        // a reply to a request of the account change before may toast in the same turn of the looper
        assertTrue(Looping.until(() -> ShadowToast.showedToast("任务未完成")));

        UserInfo.getInstance().logout(false);
        // The last dialog is kept so the check below can tell a new one from it.
        Dialog before = ShadowDialog.getLatestDialog();
        later();
        AnswerPageRouter.onTaskItemClick(activity, task);
        assertNotEquals(before, ShadowDialog.getLatestDialog());
        // A dialog containing check_box is taken as the login prompt.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.check_box) != null);
    }
}
