/*
 * Robolectric tests that drive the lottery grid through real drawing: Frame records each card
 * image and the texts drawn after it, a tap on the centre card starts the spin, and drawAndSpin
 * advances the main looper in 16 ms frames until the dialog closes. serverDraws rigs the stub
 * server's random pick, so each test knows which prize the spin must stop on and checks the lit
 * card in the last frame. Prize names come from the shared AppStateHelper.lotteryInfoList, which
 * has to be loaded before prize() is called.
 */
package ad.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.Looping;
import com.belvalix.answer.Player;
import com.belvalix.answer.home.HomeActivity;
import com.belvalix.answer.lottery.LotteryDialogLimitedView;
import com.belvalix.answer.lottery.LotteryInfoEntity;
import com.liquid.box.R;
import com.liquid.box.TestBaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The lottery dialog, its spin and the result dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LotteryDialogTest {

    private static HomeActivity start() throws Exception {
        // Waits for config status 0 and a logged-in user, since the lottery and reward list depend
        // on both.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Looping.until(() -> AppConfig.status == 0 && UserInfo.getInstance().isLoggedIn());
        return activity;
    }

    /** Leaves a new account behind: one whose pot can be opened keeps the quiz screen's pot shaking, which Robolectric's idle never gets past. */
    @After
    public void newAccount() throws Exception {
        Player.newWeChatUser();
    }

    /** The server draws the prize at this 0-based index of its list. */
    private static void serverDraws(final int index) {
        // Every call returns the given index whatever bound is passed in.
        TestBaseApplication.server.luck = new Random() {
            @Override
            public int nextInt(int bound) {
                return index;
            }
        };
    }

    /** The view drawn as the screen would draw it, noting each card image and the texts drawn after it. */
    private static class Frame extends Canvas {
        /**
         * Each bitmap starts a new line and every entry ends in '|', so one line reads like
         * "\n<image description>|text|text|".
         */
        final StringBuilder cards = new StringBuilder();

        Frame(View view) {
            // createBitmap rejects a zero width or height, so a view not yet laid out still gets a
            // 1x1 bitmap.
            super(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
            view.draw(this);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // Under the legacy graphics mode the shadow bitmap carries a description of its
            // source, which litCard matches on.
            cards.append('\n').append(shadowOf(bitmap).getDescription()).append('|');
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            cards.append(text).append('|');
        }

        /** The card image drawn lit (lucky_select) with its texts. */
        String litCard() {
            // '.' does not match a newline, so the match is exactly one card's line: its image
            // description and the texts drawn after it.
            Matcher lit = Pattern.compile(".*lucky_select.*").matcher(cards);
            assertTrue(lit.find());
            return lit.group();
        }
    }

    /** Taps the centre card, then redraws the view whenever it asks to, at display rate, until the dialog closes; returns the last frame. */
    private static Frame drawAndSpin(Dialog dialog, View view) throws Exception {
        // Drawing once clears the view's dirty flags, so the wait below only ends when the tap has
        // asked for a redraw.
        new Frame(view);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        Looping.until(view::isDirty);
        Frame last = null;
        // At most 2000 frames, about 32 seconds of looper time, so a spin that never stops ends
        // the loop and fails the assertion below.
        for (int i = 0; i < 2000 && dialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (view.isDirty()) {
                last = new Frame(view);
            }
        }
        // Fails if the frame limit ran out with the dialog still open.
        assertFalse(dialog.isShowing());
        return last;
    }

    /**
     * Positions are 1-based and the server index 0-based, so a draw at index 5 is named by
     * prize(6); returns null when no entry has that position.
     */
    private static String prize(int position) {
        for (LotteryInfoEntity info : AppStateHelper.lotteryInfoList) {
            if (info.getPosition() == position) return info.getMsg1();
        }
        return null;
    }

    @Test
    public void drawFromTheMyTabSpinsToThePrizeAndWithdrawsIt() throws Exception {
        HomeActivity activity = start();
        Player.newWeChatUser();
        Player.answerRight(3);
        // Index 5 is checked below as prize(6), the sixth card.
        serverDraws(5);
        ViewGroup tabs = activity.findViewById(R.id.home_navigation);
        // The third child of the navigation bar opens the tab holding the reward list.
        tabs.getChildAt(2).performClick();
        RecyclerView rewards = activity.findViewById(R.id.reward_recyclerview);
        Looping.until(() -> rewards.getChildCount() > 0);
        rewards.getChildAt(0).findViewById(R.id.ib_task_btn).performClick();

        Dialog lottery = ShadowDialog.getLatestDialog();
        assertTrue(lottery instanceof LotteryDialog);
        View grid = lottery.findViewById(R.id.lotteryview);
        Looping.until(() -> AppStateHelper.lotteryInfoList != null);
        Looping.idle(0);
        String laid = new Frame(grid).cards.toString();
        // All eight prize names must be drawn before the spin starts; the "|" ensures each name is
        // a whole text entry.
        for (int position = 1; position <= 8; position++) {
            assertTrue(laid.contains(prize(position) + "|"));
        }

        assertTrue(drawAndSpin(lottery, grid).litCard().contains("|" + prize(6) + "|"));
        Dialog result = ShadowDialog.getLatestDialog();
        // The chosen prize leads to a withdraw dialog whose title names 1 yuan.
        assertTrue(((TextView) result.findViewById(R.id.withdraw_money_title)).getText().toString().contains(" 1 元"));
        double cash = Player.cash();
        result.findViewById(R.id.confirm).performClick();
        // Waits for a different dialog than the result to appear and show after confirming.
        Looping.until(() -> ShadowDialog.getLatestDialog() != result && ShadowDialog.getLatestDialog().isShowing());
        // The withdrawal takes exactly 1 yuan from the balance.
        assertEquals(cash - 1, Player.cash(), 0.001);
        assertTrue(Player.post("/behaviors/extract_cash_record").toString().contains("提现1元"));
    }

    @Test
    public void theSpinStopsOnThePrizeTheServerDrewAndItsTypePicksTheResultDialog() throws Exception {
        HomeActivity activity = start();
        Looping.until(() -> AppStateHelper.lotteryInfoList != null);
        // Each of the eight indexes is drawn by a new account, so no earlier spin affects the
        // next.
        for (int index = 0; index < 8; index++) {
            Player.newWeChatUser();
            Player.answerRight(3);
            serverDraws(index);
            LotteryDialog lottery = new LotteryDialog(activity, 0, 3, null);
            lottery.show();
            View grid = lottery.findViewById(R.id.lotteryview);
            Looping.idle(0);
            assertTrue(drawAndSpin(lottery, grid).litCard().contains("|" + prize(index + 1) + "|"));
            Dialog result = ShadowDialog.getLatestDialog();
            // An entry of type "tx" must bring up the withdraw dialog; any other type brings up
            // the one holding withdraw_money_title1.
            boolean withdraw = "tx".equals(AppStateHelper.lotteryInfoList.get(index).getType());
            assertNotNull(result.findViewById(withdraw ? R.id.withdraw_money_title : R.id.withdraw_money_title1));
            // Closed so the next round's getLatestDialog finds that round's own result.
            result.dismiss();
        }
    }

    @Test
    public void theLimitedGridSpinsFromItsCentreCardAndFinishes() throws Exception {
        // A plain Activity hosts the limited grid alone, with no server or dialog involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LotteryDialogLimitedView grid = new LotteryDialogLimitedView(activity);
        activity.setContentView(grid);
        grid.setmLuckNum(2);
        // The tap reaches this listener, and the listener starts the spin, so the test covers the
        // whole chain from touch to finish.
        grid.setOnLuckyClickLinster(clicked -> grid.startLottery());
        boolean[] finished = {false};
        grid.setOnLotteryFinishCallBack(() -> finished[0] = true);
        Looping.idle(0);
        // Draws once so the view is laid out and no longer dirty before the tap.
        new Frame(grid);
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, grid.getWidth() / 2f, grid.getHeight() / 2f, 0));
        // The same frame loop as drawAndSpin, but it ends when the finish callback sets the flag.
        for (int i = 0; i < 2000 && !finished[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (grid.isDirty()) {
                new Frame(grid);
            }
        }
        assertTrue(finished[0]);
    }
}
