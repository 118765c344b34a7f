/*
 * The setter stores a clamped fraction and the tick list and then redraws. onDraw paints a rounded
 * track, the filled part over it, and one dot per tick, white when the progress has reached the
 * tick and light orange before that.
 */
package com.belvalix.answer.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal progress bar with tick marks. The progress is a 0–1 fraction of the width; each
 * tick is a percentage of the width, drawn as a dot that is filled once the progress reaches it.
 */
public class TickProgress extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private List<Integer> ticks = new ArrayList<>();

    public TickProgress(Context context) {
        this(context, null);
    }

    public TickProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#FFE4CC"));
        progressPaint.setColor(Color.parseColor("#FA6400"));
    }

    public void setTickProgress(float progress, List<Integer> ticks) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        // The list is kept as given, so later changes to it show on the next draw; null becomes an
        // empty list.
        this.ticks = ticks == null ? new ArrayList<Integer>() : ticks;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, trackPaint);
        if (progress > 0) {
            // The fill is at least as wide as the bar is high, so a tiny fraction still draws a
            // whole rounded cap: 1% of 300 px is 3 px, drawn 20 px wide on a 20 px bar.
            canvas.drawRoundRect(new RectF(0, 0, Math.max(height, width * progress), height), radius, radius, progressPaint);
        }
        for (Integer tick : ticks) {
            if (tick == null) {
                continue;
            }
            // Pulled in by the radius so end dots stay whole: tick 0 sits at the radius and tick
            // 100 at the width minus it.
            float x = Math.max(radius, Math.min(width - radius, width * tick / 100f));
            // Ticks are percentages, so progress 0.5 reaches tick 50 but not tick 51.
            boolean reached = progress * 100 >= tick;
            tickPaint.setColor(reached ? Color.WHITE : Color.parseColor("#FFB27A"));
            canvas.drawCircle(x, radius, radius / 2, tickPaint);
        }
    }
}
