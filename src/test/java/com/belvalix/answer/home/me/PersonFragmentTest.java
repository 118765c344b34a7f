/*
 * Checks the My tab for a WeChat user who has answered three questions right. The test waits for
 * login and the profile update, posts the event that selects the tab and waits for the cash grid
 * to lay out three tiles. It then climbs from the grid to the view holding tv_level and reads the
 * balance, level, tile title and progress from there. Last, it hosts PersonFragmentNew in
 * android.R.id.content and taps a coin tile the balance cannot cover.
 */
package com.belvalix.answer.home.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.Looping;
import com.belvalix.answer.Player;
import com.belvalix.answer.home.HomeActivity;
import com.liquid.box.R;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ad.waterfall.UserInfo;

/** The My tab (balance, level, tiles and their progress, reward row, lottery guide) and PersonFragmentNew's coin grid. */
@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {
    /**
     * Finds the view by id under root and casts it to TextView, so a wrong id fails with a null or
     * cast error rather than a mismatch.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void myTabShowsBalanceLevelTilesRewardRowAndGuide() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both flags are needed: the balance and level read below come from the profile update,
        // not only the login.
        Looping.until(() -> UserInfo.getInstance().isLoggedIn() && UserInfo.getInstance().updateInfoDone);
        Player.newWeChatUser();
        Player.answerRight(3);
        EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
        RecyclerView grid = home.findViewById(R.id.grid_cashing);
        Looping.until(() -> grid.getChildCount() == 3);
        // The page is searched upward from the grid until some ancestor holds tv_level, so the
        // test does not depend on how deeply the grid is nested.
        View page = (View) grid.getParent();
        while (page.findViewById(R.id.tv_level) == null) page = (View) page.getParent();
        assertEquals(UserInfo.getInstance().getCashBalance() + "元", text(page, R.id.tv_my_cash));
        assertEquals("Lv.3", text(page, R.id.tv_level));
        assertEquals("1元", text(grid.getChildAt(1), R.id.tv_cashing_amount));
        grid.getChildAt(1).performClick();
        // Clicking the 1 yuan tile selects it, and the title and progress follow that tile: 3
        // right answers of the 3 it needs give 100.00%.
        assertEquals("答对3题可提现1元", text(page, R.id.tv_title));
        assertEquals("100.00%", text(page, R.id.tickprogress_tv));
        RecyclerView rewards = home.findViewById(R.id.reward_recyclerview);
        assertTrue(text(rewards.getChildAt(0), R.id.tv_task_title).startsWith("本次抽奖机会即将失效"));
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        // The guide is read from the decor view's last child, which is the view added to the
        // window most recently.
        assertTrue(text(decor.getChildAt(decor.getChildCount() - 1), R.id.tv_info).startsWith("恭喜答对"));

        // PersonFragmentNew: nothing in the app shows it; hosted here as a tab would host it
        PersonFragmentNew coins = new PersonFragmentNew();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, coins).commitNow();
        // No tab switch calls this here, so the hint is set by hand; the coin grid is waited for
        // only after it.
        coins.setUserVisibleHint(true);
        RecyclerView coinGrid = coins.getView().findViewById(R.id.grid_cashing_new);
        Looping.until(() -> coinGrid.getChildCount() == 2);
        assertEquals("2元", text(coinGrid.getChildAt(1), R.id.tv_cashing_amount));
        coinGrid.getChildAt(1).performClick();
        coins.getView().findViewById(R.id.btn_cashing_new).performClick();
        // A new WeChat user has no coins, so the 2 yuan tile is refused with a toast.
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }
}
