/*
 * Tests the custom views inside an empty activity: taps on the red packet and lottery views, the
 * video header's 16:9 sizing and its visibility gate on playback, and the drawing of the slot
 * wheels and vertical progress. It also checks that LoadMoreScrollListener fires once when a
 * 30-row list reaches its end. Views built outside a layout are measured, laid out and drawn by
 * hand through the draw helper, so their sizes and touch areas exist before the taps.
 */
package com.belvalix.answer.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.Looping;
import com.belvalix.answer.customview.wheelView.WheelView;
import com.belvalix.answer.lottery.LotteryDialogLimitedView;
import com.belvalix.answer.player.AnswerVideoPlayer;
import com.belvalix.answer.tinyredpacket.RedPacketView;
import com.liquid.box.R;
import com.liquid.box.TestBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ad.waterfall.LoadMoreScrollListener;
import cn.jzvd.Jzvd;

/** The custom views and list helper offered to the screens. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    /**
     * A single ACTION_DOWN at the given point, timed now; the views under test are expected to act
     * on the down alone.
     */
    private static MotionEvent down(float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
    }

    /**
     * Measures within at most 1080x1920, lays the view out at its measured size and draws it once,
     * so sizes and any state set while drawing exist before touches.
     */
    private static void draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void tapsOpenRedPacketAndStartLotteryOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RedPacketView packet = new RedPacketView(activity, null);
        draw(packet);
        assertFalse(packet.isClicked());
        // The down is consumed and marks the packet as clicked.
        assertTrue(packet.onTouchEvent(down(10, 10)));
        assertTrue(packet.isClicked());

        LotteryDialogLimitedView lottery = new LotteryDialogLimitedView(activity);
        int[] clicks = {0};
        lottery.setOnLuckyClickLinster(clicked -> clicks[0]++);
        draw(lottery);
        // A tap near the corner, at (2, 2), is outside the lucky button and counts no click.
        lottery.onTouchEvent(down(2, 2));
        assertEquals(0, clicks[0]);
        // The centre of the measured view, where the test expects the lucky button.
        float x = lottery.getMeasuredWidth() / 2f, y = lottery.getMeasuredHeight() / 2f;
        lottery.onTouchEvent(down(x, y));
        // A second tap at the same spot does not fire again; the listener counts one click in all.
        lottery.onTouchEvent(down(x, y));
        assertEquals(1, clicks[0]);
    }

    @Test
    public void headerVideoIsSixteenByNineAndPlaysOnlyWhenVisible() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoHeaderView header = new VideoHeaderView(activity, null);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // 27 dp of side margin in pixels. On a 320-pixel-wide screen at density 1, the height is
        // (320 - 54) * 9 / 16 - 1 = 2394 / 16 - 1 = 149 - 1 = 148, since integer division
        // truncates before the subtraction.
        int side = Math.round(27 * metrics.density);
        assertEquals((metrics.widthPixels - 2 * side) * 9 / 16 - 1, header.videoPlayer.getLayoutParams().height);

        AnswerVideoPlayer player = header.videoPlayer;
        activity.setContentView(header);
        player.setUp(TestBaseApplication.server.url() + "/media/tone.wav", "");
        // videoVisible is a static flag read by startVideo; while it is false the player stays in
        // STATE_NORMAL.
        AnswerVideoPlayer.videoVisible = false;
        player.startVideo();
        assertEquals(Jzvd.STATE_NORMAL, player.state);
        AnswerVideoPlayer.videoVisible = true;
        player.startVideo();
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        // The static flag is reset and all players are released, so neither carries over into
        // later tests.
        AnswerVideoPlayer.videoVisible = false;
        Jzvd.releaseAllVideos();

        WheelLayout wheels = new WheelLayout(activity);
        VerticalProgress progress = new VerticalProgress(activity);
        // Progress is set before the draw, so drawing covers a partly filled bar.
        progress.setProgress(450);
        draw(wheels);
        draw(progress);
        WheelView third = wheels.findViewById(R.id.dialog_slot_3);
        // ten cyclic positions, moved only from code
        assertEquals(10, third.getViewAdapter().getItemsCount());
        assertTrue(third.isCyclic());
        // The wheel is disabled, so the user cannot spin it.
        assertFalse(third.isEnabled());
    }

    @Test
    public void scrollingToTheEndLoadsMore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Rows are 100 px high in a list 400 px high, so four rows show at a time and 30
                // rows need scrolling.
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        int[] loads = {0};
        list.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        activity.setContentView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        // Idles once so the list is laid out before scrolling starts.
        Looping.idle(0);
        list.smoothScrollToPosition(10);
        Looping.until(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        // Row 10 is far from the last of 30 rows, so no load is asked for.
        assertEquals(0, loads[0]);
        list.smoothScrollToPosition(29);
        // Waits until scrolling has stopped and the listener has fired; the count must then be
        // exactly one.
        Looping.until(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && loads[0] > 0);
        assertEquals(1, loads[0]);
    }
}
