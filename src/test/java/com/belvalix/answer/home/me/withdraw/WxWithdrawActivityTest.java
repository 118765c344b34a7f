/*
 * Covers withdrawal to WeChat along two paths. start() builds HomeActivity, waits for login and
 * profile update, makes the player a WeChat user and clears the tap throttle so the first tap
 * counts. The first test earns 0.35 yuan, taps the My tab's cash button, expects 0.3 yuan to go
 * out at once leaving 0.05, and opens the record list. The second opens WxWithdrawActivity through
 * its static starter with name and ID card required, and checks the form's checks, the backend's
 * refusal and how a coin balance is shown.
 */
package com.belvalix.answer.home.me.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.Looping;
import com.belvalix.answer.home.HomeActivity;
import com.belvalix.answer.Player;
import com.liquid.box.R;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import ad.waterfall.UserInfo;

/** A small sum withdrawn straight from the My tab, its success dialog and record; the form's checks and a refused withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class WxWithdrawActivityTest {
    private static HomeActivity start() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Looping.until(() -> UserInfo.getInstance().isLoggedIn() && UserInfo.getInstance().updateInfoDone);
        Player.newWeChatUser();
        Player.clearTapThrottle();
        return home;
    }

    /**
     * Takes the next intent off the application's started-activity queue, so each call consumes
     * one and the calls must follow the taps in order.
     */
    private static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void smallSumIsWithdrawnStraightAwayAndRecorded() throws Exception {
        HomeActivity home = start();
        Player.answerRight(1);
        EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
        RecyclerView grid = home.findViewById(R.id.grid_cashing);
        // One right answer gives this player 0.35 yuan; the wait covers both the grid layout and
        // the balance update.
        Looping.until(() -> grid.getChildCount() == 3 && UserInfo.getInstance().getCashBalance() == 0.35);
        home.findViewById(R.id.btn_cashing).performClick();
        Looping.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.content_2) != null);
        Dialog success = ShadowDialog.getLatestDialog();
        // Of the 0.35 yuan, 0.3 goes out, and the dialog says 2 more right answers allow the next
        // withdrawal.
        assertEquals("0.3元已提现到微信，答对2题可再次提现", ((TextView) success.findViewById(R.id.content_2)).getText().toString());
        // The balance drops after the dialog appears, so it is polled rather than read at once.
        Looping.until(() -> UserInfo.getInstance().getCashBalance() == 0.05);
        assertEquals(0.05, UserInfo.getInstance().getCashBalance(), 0);

        home.findViewById(R.id.txt_cashing_record).performClick();
        // Robolectric does not launch the started activity itself, so the record screen is built
        // from the queued intent.
        CashingRecordActivity records = Robolectric.buildActivity(CashingRecordActivity.class, nextStarted()).setup().get();
        ListView list = records.findViewById(R.id.list_cashing_record);
        Looping.until(() -> list.getCount() == 1);
        // Only the start of the row's text is fixed; the rest is not checked.
        assertTrue(list.getItemAtPosition(0).toString().startsWith("提现0.3元    已到账"));
    }

    @Test
    public void formChecksNameAndIdCardAndBackendRefusesWhatTheBalanceDoesNotCover() throws Exception {
        HomeActivity home = start();
        ArrayList<String> fields = new ArrayList<>(Arrays.asList("real_name", "id_card"));
        // the coin grid's 2 yuan tile (type 1: paid from the coin balance)
        WxWithdrawActivity.startWithDrawActivity(home, 2, "personal", "type_withdraw_to_weixin", "", fields, fields, "", "", "", "y2", true, 1);
        // The form is built from the intent that the static starter queued.
        WxWithdrawActivity form = Robolectric.buildActivity(WxWithdrawActivity.class, nextStarted()).setup().get();
        // A new WeChat user has a coin balance of zero, shown with two decimals.
        assertEquals("0.00元", ((TextView) form.findViewById(R.id.tv_total_money)).getText().toString());

        form.findViewById(R.id.tv_withdraw_btn).performClick();
        // The empty name is caught by the form itself, so the toast is read straight after the
        // click without waiting.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.account_name_text)).setText("张三");
        ((EditText) form.findViewById(R.id.et_id_card_text)).setText("110105194912310021");
        form.findViewById(R.id.tv_withdraw_btn).performClick();
        // This ID number is refused; the same digits ending in X below pass this check and go on
        // to the balance check.
        assertTrue(Looping.until(() -> ShadowToast.showedToast("身份证号码有误")));

        ((EditText) form.findViewById(R.id.et_id_card_text)).setText("11010519491231002X");
        form.findViewById(R.id.tv_withdraw_btn).performClick();
        // With no coins, the withdrawal is refused with an insufficient-balance toast.
        assertTrue(Looping.until(() -> ShadowToast.showedToast("余额不足")));

        // 12300 coins are 1.23 yuan, which a double holds as 1.2299...
        UserInfo.getInstance().ybBalance = 12300;
        WxWithdrawActivity.startWithDrawActivity(home, 2, "personal", "type_withdraw_to_weixin", "", fields, fields, "", "", "", "y2", true, 1);
        form = Robolectric.buildActivity(WxWithdrawActivity.class, nextStarted()).setup().get();
        // The form has already read the balance during setup, so it is put back to zero at once
        // for the later checks and tests.
        UserInfo.getInstance().ybBalance = 0;
        // Showing "1.23" rather than "1.22" shows the form rounds 1.2299... instead of cutting it
        // off.
        assertEquals("1.23元", ((TextView) form.findViewById(R.id.tv_total_money)).getText().toString());
    }
}
