/*
 * Fixed-size 50x50 dp view that draws an unopened red packet bitmap and switches to an opened one
 * on the first touch down. The clicked state and an amount are plain fields for callers to read
 * and set; nothing here changes amount.
 */
package com.belvalix.answer.tinyredpacket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.liquid.box.R;

import ad.waterfall.DensityUtils;

public class RedPacketView extends View {

    /**
     * Sizes in dp, converted with DensityUtils.dpToPx for both measuring and bitmap scaling, so
     * the bitmap fills the view exactly.
     */
    private int width = 50;
    private int height = 50;
    private Paint paint;
    private boolean isClicked;
    private float amount;
    private Bitmap bitmap;

    public RedPacketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public RedPacketView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap unopen = BitmapFactory.decodeResource(getResources(), R.drawable.unopen);
        bitmap = Bitmap.createScaledBitmap(unopen, DensityUtils.dpToPx(width), DensityUtils.dpToPx(height), false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent measure specs are ignored, and the view always requests its fixed size.
        setMeasuredDimension(DensityUtils.dpToPx(width), DensityUtils.dpToPx(height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn at the origin, so any padding is ignored.
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    private void showOpened(){
        // Decoded and scaled only once per view, because onTouchEvent checks isClicked first,
        // unless a caller resets it with setClicked(false).
        Bitmap opened = BitmapFactory.decodeResource(getResources(), R.drawable.red_open);
        bitmap = Bitmap.createScaledBitmap(opened, DensityUtils.dpToPx(width), DensityUtils.dpToPx(height), false);
        invalidate();//重新调用draw方法
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled. Returning true consumes the whole gesture, and because
        // super.onTouchEvent is not called, click listeners set on this view are not triggered.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isClicked()){
                setClicked(true);
                showOpened();
            }
        }
        return true;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

}
