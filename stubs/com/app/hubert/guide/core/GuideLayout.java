// Stand-in for the NewbieGuide library (com.app.hubert.guide, JitPack only): the overlay of one
// page. It dims the window, cuts out the highlighted views, holds the page's layout and takes
// every touch: a tap on a highlight runs its options' listener, any other tap moves on when the
// page allows it.
package com.app.hubert.guide.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

class GuideLayout extends FrameLayout {
    private final GuidePage page;
    private final Controller controller;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GuideLayout(Context context, GuidePage page, final Controller controller) {
        super(context);
        this.page = page;
        this.controller = controller;
        setWillNotDraw(false);
        setClickable(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (page.layoutRes != 0) {
            View view = LayoutInflater.from(context).inflate(page.layoutRes, this, false);
            addView(view);
            for (int id : page.clickToDismissIds) {
                View target = view.findViewById(id);
                if (target != null) {
                    target.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            controller.showNextPage();
                        }
                    });
                }
            }
            if (page.onLayoutInflatedListener != null) {
                page.onLayoutInflatedListener.onLayoutInflated(view, controller);
            }
        }
    }

    /** The highlighted view's bounds, grown by its padding, in this overlay's coordinates. */
    private RectF rectOf(GuidePage.Target target) {
        int[] own = new int[2];
        int[] other = new int[2];
        getLocationOnScreen(own);
        target.view.getLocationOnScreen(other);
        float left = other[0] - own[0] - target.padding;
        float top = other[1] - own[1] - target.padding;
        return new RectF(left, top, left + target.view.getWidth() + 2 * target.padding,
                top + target.view.getHeight() + 2 * target.padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(page.backgroundColor);
        for (GuidePage.Target target : page.highLights) {
            RectF rect = rectOf(target);
            // In this stub, every shape other than ROUND_RECTANGLE is cut out as a plain
            // rectangle, unlike NewbieGuide, which draws its circle and oval highlights in those
            // shapes.
            if (target.shape == HighLight.Shape.ROUND_RECTANGLE) {
                canvas.drawRoundRect(rect, target.round, target.round, clearPaint);
            } else {
                canvas.drawRect(rect, clearPaint);
            }
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (GuidePage.Target target : page.highLights) {
                if (target.options != null && target.options.onClickListener != null
                        && rectOf(target).contains(event.getX(), event.getY())) {
                    target.options.onClickListener.onClick(target.view);
                    return true;
                }
            }
            if (page.everywhereCancelable) {
                controller.showNextPage();
            }
        }
        return true;
    }
}
