/*
 * Draws a vertical progress bar: an optional rounded track, then a rounded fill that rises from
 * the bottom by progress divided by max, optionally painted with a linear gradient. initAttributes
 * reads the styling once, onMeasure stores the size, and setProgress and setMax store values and
 * request a redraw, after which onDraw recomputes all geometry.
 */
package com.belvalix.answer.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.liquid.box.R;

import ad.waterfall.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class VerticalProgress extends View {

    private int viewWidth;
    private int viewHeight;

    private int cornerRadius;
    private boolean showBackground;
    private boolean showGradient;
    private int gradientStartColor;
    private int gradientEndColor;
    private int trackColor;
    private int progressTrackColor;
    private int shadowOffset;

    private RectF rect;

    private Paint paint;
    /**
     * Defaults used until setProgress and setMax are called: 10 of 900.
     */
    private int progress = 10;
    private int max = 900;

    /**
     * Inset in pixels for the fill's left, right and bottom edges.
     */
    private int padding = 8;

    public VerticalProgress(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public VerticalProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }


    @Override

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Stores the last pixel coordinate rather than the size, e.g. a measured width of 40 gives
        // 39; onDraw uses these as the right and bottom edges.
        viewWidth = this.getMeasuredWidth() - 1;

        viewHeight = this.getMeasuredHeight() - 1;

    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attr = null;
        // Without attrs, as from the one-argument constructor, every style field keeps its Java
        // default, so both the background and the gradient are off.
        if (attrs != null) {
            // Color attributes are read as resource ids and resolved in onDraw.
            attr = context.obtainStyledAttributes(attrs, R.styleable.verticalProgress);

            //控件的圆角
            cornerRadius = attr.getInt(R.styleable.verticalProgress_cornerRadius, 0);
            //是否显示背景
            showBackground = attr.getBoolean(R.styleable.verticalProgress_showBackground, true);
            //是否显示渐变色
            showGradient = attr.getBoolean(R.styleable.verticalProgress_showGradient, true);

            //控件的起始渐变色
            gradientStartColor = attr.getResourceId(R.styleable.verticalProgress_gradientStartColor, R.color.right_start_progress_bg);

            //进度路径的路径颜色
            progressTrackColor = attr.getResourceId(R.styleable.verticalProgress_progressTrackColor, R.color.vertical_progress_bg);

            //控件的结束渐变色
            gradientEndColor = attr.getResourceId(R.styleable.verticalProgress_gradientEndColor, R.color.right_start_progress_bg);

            //控件的背景色
            trackColor = attr.getResourceId(R.styleable.verticalProgress_trackColor, R.color.vertical_progress_bg);

            //阴影偏移量
            shadowOffset = attr.getResourceId(R.styleable.verticalProgress_shadowOffset, 0);

        }
        if (attr != null) {
            attr.recycle();
        }

        rect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Logger.log("setProgress", " currentCount >> max " + max + " mProgress " + progress);

        // A radius of 0 is replaced on the first draw with half the width and then kept, e.g.
        // viewWidth 39 gives 19.
        if (cornerRadius == 0) {
            cornerRadius = viewWidth / 2;
        }

        if (showBackground) {
            rect.set(0, 0, viewWidth, viewHeight);
            paint.setColor(getResources().getColor(trackColor));
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

            // Second layer drawn over the track, shifted right and down by shadowOffset.
            paint.setColor(getResources().getColor(progressTrackColor));
            rect.set(shadowOffset, shadowOffset, viewWidth + shadowOffset, viewHeight + shadowOffset);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        // Returning here skips the division below when max is 0, and draws no fill for zero
        // progress.
        if (progress == 0 || max == 0) {
            return;
        }

        // 固定使用点作为小数分隔符，保证能被 Float.parseFloat 解析
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // The ratio is rounded to two decimals before use, e.g. 10 of 900 gives 0.0111, formatted
        // as "0.01".
        final float section = Float.parseFloat(df.format((float) progress / max));
        Logger.log("setProgress", " currentCount >> max " + max + " mProgress " + progress + " section " + section + " df.format((float)mProgress / max) " + df.format((float) progress / max));

        // The fill spans horizontally from padding to width minus padding and ends padding above
        // the bottom; its top is viewHeight times (1 - section) plus 10, e.g. viewHeight 199 and
        // section 0.5 give 109.5.
        rect.set(padding, viewHeight - viewHeight * section + 10, viewWidth - padding, viewHeight - padding);

        // Without the gradient the fill uses whatever color the paint last held.
        if (showGradient) {
            LinearGradient mProgressGradient = new LinearGradient
                    (0, 0, viewWidth * section, viewHeight, getResources().getColor(gradientStartColor), getResources().getColor(gradientEndColor), Shader.TileMode.CLAMP);
            paint.setShader(mProgressGradient);
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // Clearing the shader keeps the next frame's track layers from being painted with the
        // gradient.
        paint.setShader(null);
    }

    public void setProgress(int progress) {
        Logger.log("setProgress", " currentCount " + progress + " max " + max);
        // Values above max are capped; postInvalidate lets this be called off the UI thread.
        this.progress = progress > max ? max : progress;
        postInvalidate();
    }

    public void setMax(int max) {
        // Does not re-cap the current progress; invalidate must run on the UI thread.
        this.max = max;
        invalidate();
    }
}
