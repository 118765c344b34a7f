/*
 * Walks one account through a tourist login, a WeChat bind from the cash button's login dialog, a
 * logout from the settings screen and a WeChat login with the same code. It checks that the bound
 * account keeps the tourist's user id and that the new cash reaches the My tab.
 */
package ad.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.belvalix.answer.Looping;
import com.belvalix.answer.home.HomeActivity;
import com.belvalix.answer.Player;
import com.belvalix.answer.home.me.setting.PersonalSettingsActivity;
import com.liquid.box.R;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.wxapi.WeChatSide;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Tourist login at start, WeChat bind of a tourist, logout, WeChat login, /behaviors/info reaching the listeners. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    @Test
    public void touristBindsWeChatLogsOutAndLogsInAgain() throws Exception {
        UserInfo user = UserInfo.getInstance();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Looping.until(() -> user.isLoggedIn() && user.updateInfoDone);
        // If a WeChat user is already logged in, logging out and logging in again as a tourist
        // restores the starting state.
        if (!user.isTourist()) {
            user.logout(true);
            user.loginAsTourist();
            Looping.until(() -> user.isLoggedIn() && user.isTourist());
        }
        assertTrue(user.isTourist());
        // Posting this event moves home to the my page tab before the buttons there are tapped.
        EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
        Looping.idle(100);
        // Clears RateLimiter's record so the cash button tap is not dropped as a repeat.
        Player.clearTapThrottle();
        home.findViewById(R.id.btn_cashing).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        // The check box is ticked first; the test then expects the WeChat button to record
        // login_weChat as the pending action.
        login.findViewById(R.id.check_box).performClick();
        login.findViewById(R.id.ib_wx_login_btn).performClick();
        assertEquals("login_weChat", FileProviderConfig.pendingWeChatAction);

        // A code unique to this run; the openid is expected to be wx_ followed by it.
        String code = "c" + System.nanoTime();
        String touristId = user.getUserId();
        double touristCash = user.getCashBalance();
        WeChatSide.accept(code);
        // The bind counts as done once the account stops being a tourist and its cash has grown
        // past the tourist's.
        Looping.until(() -> !user.isTourist() && user.getCashBalance() > touristCash);
        assertEquals("wx_" + code, user.getWechatOpenId());
        assertEquals(touristId, user.getUserId());
        // the new user's cash, come through /behaviors/info to the My tab's account listener
        assertEquals(user.getCashBalance() + "元", ((TextView) home.findViewById(R.id.tv_my_cash)).getText().toString());

        // The logout is checked at once, without running the looper.
        Robolectric.buildActivity(PersonalSettingsActivity.class).setup().get().findViewById(R.id.tv_settings_logout).performClick();
        assertFalse(user.isLoggedIn());
        home.findViewById(R.id.btn_personal_setting).performClick();
        login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.check_box).performClick();
        login.findViewById(R.id.ib_wx_login_btn).performClick();
        // The same code logs into the account it was bound to, so the tourist's user id comes
        // back.
        WeChatSide.accept(code);
        Looping.until(() -> user.isLoggedIn() && touristId.equals(user.getUserId()) && user.updateInfoDone);
        assertEquals(touristId, user.getUserId());
        assertFalse(user.isTourist());
    }
}
