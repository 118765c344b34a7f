/*
 * A runnable reposts itself on the view's message queue. Each tick takes a text, builds a white
 * single-line TextView on a half-transparent backdrop and animates it leftward, removing it when
 * the animation ends. stopBarrage, which also runs on detach, cancels the ticks and every running
 * animation and clears all lines.
 */
package com.belvalix.answer.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.liquid.box.message.BarrageMessageEvent;
import com.belvalix.answer.home.answer.entity.QuestionEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The quiz header's barrage: while running, a line starts every LAUNCH_MS and slides from the
 * right edge out to the left, taking turns on two lanes. Lines added by addBarrage go first; the
 * question's scroll messages are shown round and round.
 */
public class BarrageView extends FrameLayout {
    /**
     * A line starts every two seconds but takes six to cross, so up to three lines are on screen
     * at once, sharing two lanes.
     */
    private static final long LAUNCH_MS = 2000;
    private static final long CROSS_MS = 6000;
    private final List<QuestionEntity.ScrollMsgListBean> messages = new ArrayList<>();
    private final LinkedList<CharSequence> pending = new LinkedList<>();
    /**
     * Counts the scroll messages picked so far; it is taken modulo the list size, so with 3
     * messages the fifth pick uses index 1.
     */
    private int nextMessage;
    /**
     * 0 puts the next line at the top and 1 at the bottom; it flips after each launch.
     */
    private int lane;
    private boolean running;

    private final Runnable launcher = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            CharSequence text = nextText();
            if (text != null) {
                launch(text);
            }
            // Reposts even when nothing was launched, so the loop waits for new text instead of
            // ending.
            postDelayed(this, LAUNCH_MS);
        }
    };

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMessages(List<QuestionEntity.ScrollMsgListBean> messages) {
        this.messages.clear();
        if (messages != null) {
            this.messages.addAll(messages);
        }
        // Restarts the cycle at the first message; lines queued by addBarrage are kept.
        nextMessage = 0;
    }

    public void addBarrage(BarrageMessageEvent event) {
        pending.add(event.name + " 成功提现" + event.cash + "元");
    }

    public void startBarrage() {
        if (!running) {
            // Without this guard a second start would post a second loop and double the launch
            // rate.
            running = true;
            post(launcher);
        }
    }

    public void stopBarrage() {
        running = false;
        removeCallbacks(launcher);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().cancel();
        }
        removeAllViews();
    }

    public boolean isRunning() {
        return running;
    }

    private CharSequence nextText() {
        if (!pending.isEmpty()) {
            return pending.removeFirst();
        }
        if (messages.isEmpty()) {
            return null;
        }
        QuestionEntity.ScrollMsgListBean message = messages.get(nextMessage % messages.size());
        nextMessage++;
        // A message without text still moves the cycle on; that tick launches nothing.
        return message.getMsg() == null ? null : Html.fromHtml(message.getMsg());
    }

    private void launch(CharSequence text) {
        final TextView line = new TextView(getContext());
        line.setText(text);
        line.setSingleLine(true);
        line.setTextColor(Color.WHITE);
        line.setTextSize(13);
        line.setBackgroundColor(0x80000000);
        line.setPadding(16, 4, 16, 4);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                lane == 0 ? Gravity.TOP : Gravity.BOTTOM);
        lane = 1 - lane;
        // Measured by hand because its width is needed for the end position before any layout
        // pass.
        line.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        line.setTranslationX(getWidth());
        addView(line, params);
        // Ends at minus its own width, so the line has fully passed the left edge; a 300 px line
        // ends at -300.
        line.animate().translationX(-line.getMeasuredWidth()).setDuration(CROSS_MS)
                .setInterpolator(new LinearInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(line);
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        stopBarrage();
        super.onDetachedFromWindow();
    }
}
