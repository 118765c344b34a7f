/*
 * Draws a fixed 315 dp square prize grid whose centre card shows one of two images depending on
 * draw mode, and animates a highlight around the eight outer cards until it stops on a prize slot.
 * Callers pass prize text through setLuckConfs and the winning offset through setmLuckNum, then
 * startLottery arms the run; each onDraw paints the grid and, while the run lasts, schedules the
 * next frame 50 ms later. A centre tap outside draw mode notifies the click listener and locks
 * further taps until the run's finish timer. The finish callback fires about 1.3 s after the
 * highlight stops, and resetLottery readies the view for another run.
 */
package com.belvalix.answer.lottery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.liquid.box.R;

import ad.waterfall.Logger;
import ad.waterfall.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class LotteryDialogView extends View {

    private Context context;
    private int viewWidth;
    private int viewHeight;

    /**
     * Static; on 320 and 480 dpi the constructor sets it to 0.9 for every instance.
     */
    private static float scaleRatio = 0.8f;

    // 图片数组
    private int[] cardResIds;

    // 不确定框外边背景
    private int outerCircleWidth;
    private int outerCircleColor;//背景颜色
    private Paint outerPaint;

    // 小卡片
    private int cardWidth;
    private int textColor;
    private Paint cardPaint;
    private int cardBlank;
    //文字大小设置
    private float textSize;
    private float textBottomSize;
    private int bottomTextColor;
    private int textColor1;

    /**
     * When true the centre shows the no-draw image and centre taps are ignored; set through
     * setDraw.
     */
    private boolean drawMode;
    private boolean animating = false;
    /**
     * Hit boxes of the nine cards in drawing order as ((left, right), (top, bottom)); filled on
     * the first drawCards pass only, so list position equals card index.
     */
    private ArrayList<Pair<Pair<Integer, Integer>, Pair<Integer, Integer>>> cardRects;
    private Rect textBounds = new Rect();
    /**
     * Set by startLottery, cleared by resetLottery and on detach; a centre tap reaches the
     * listener only when this is true or targetCount is 0.
     */
    private boolean luckStarted = false;
    //是否已经记录小卡片尺寸
    private boolean rectsRecorded = false;
    /**
     * Set by an accepted centre tap and cleared only in the finish timer's onFinish, which
     * resetLottery makes reachable again by clearing animationEnded.
     */
    private boolean clickLocked;
    private boolean animationEnded;
    private boolean animationStopped = false;

    // 用于控制动画时长
    private int invalidateCount;
    /**
     * Step count at which the highlight stops; 0 before startLottery and after resetLottery.
     */
    private int targetCount;
    // 计算转中奖位置之前，需要跑完的圈数（Luck:运气）
    private int loopCount = 3;
    // 执行外部配置的List集合
    private List<LotteryInfoEntity> luckInfos = new ArrayList<>();
    private int topPadding;
    private int rowSpacing;
    private int luckNum;
    public FinishCallback lotteryFinishCallBack;
    private LuckyClickListener luckyClickListener;

    public LotteryDialogView(Context context) {
        this(context, null);
    }

    public LotteryDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
        Logger.log("dev", ">>>densityDpi " + densityDpi);
        if (densityDpi == 480 || densityDpi == 320) {
            scaleRatio = 0.9f;
        }
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The view is a fixed 315 dp square regardless of screen size.
        viewWidth = DensityUtils.dpToPx(context, 315.0f);
        viewHeight = DensityUtils.dpToPx(context, 315.0f);

        textSize = context.getResources().getDimension(R.dimen.lotteryview_inner_card_text_size_2);
        textBottomSize = context.getResources().getDimension(R.dimen.lotteryview_inner_card_text_bottom_size);
        outerCircleWidth = DensityUtils.dpToPx(context, 21.0f);
        topPadding = DensityUtils.dpToPx(context, 22.0f);
        cardBlank = DensityUtils.dpToPx(context, 5.0f);
        rowSpacing = DensityUtils.dpToPx(context, 4.0f);

        textSize = context.getResources().getDimension(R.dimen.lotteryview_inner_card_text_size_2);
        textBottomSize = context.getResources().getDimension(R.dimen.lotteryview_inner_card_text_bottom_size);
        // These resource values replace the dp-based border and gap set above, so the resources
        // decide what drawCard uses.
        outerCircleWidth = (int) context.getResources().getDimension(R.dimen.lotteryview_outer_circle_width_2);
        cardBlank = (int) context.getResources().getDimension(R.dimen.lotteryview_inner_card_blank_2);
        // Three columns share the width left after padding, both borders and four gaps, with
        // integer division dropping any remainder.
        cardWidth = (viewWidth - getPaddingLeft() - getPaddingRight() - outerCircleWidth * 2 - cardBlank * 4) / 3;

        // 文字颜色与外圈背景色
        textColor = context.getResources().getColor(R.color.inner_card_text_color);
        bottomTextColor = context.getResources().getColor(R.color.bottom_view_item_on);
        textColor1 = context.getResources().getColor(R.color.inner_card_text1_color);
        outerCircleColor = context.getResources().getColor(R.color.outer_circle_bg_color);
        outerPaint = new Paint();
        outerPaint.setColor(outerCircleColor);
        outerPaint.setAntiAlias(true);
        outerPaint.setStrokeWidth(outerCircleWidth);
        outerPaint.setStyle(Paint.Style.FILL);

        cardPaint = new Paint();
        cardPaint.setAntiAlias(true);
        cardPaint.setStyle(Paint.Style.FILL);
        cardRects = new ArrayList<>();
    }


    private void initResIds() {
        Log.d("LotteryView", "initResId: " + isDrawMode());
        // Rebuilt on each onDraw so a setDraw change shows on the next frame; only the centre
        // image differs between modes.
        if (isDrawMode()) {
            cardResIds = new int[]{
                    R.drawable.luck_bg,
                    R.drawable.luck_bg,
                    R.drawable.luck_bg,
                    R.drawable.luck_bg,
                    R.drawable.lucky_no_draw,
                    R.drawable.luck_bg,
                    R.drawable.luck_bg,
                    R.drawable.luck_bg,
                    R.drawable.luck_bg};
        } else {
            cardResIds = new int[]{
                    R.drawable.luck_bg,
                    R.drawable.luck_bg,
                    R.drawable.luck_bg,
                    R.drawable.luck_bg,
                    R.drawable.lucky_draw,
                    R.drawable.luck_bg,
                    R.drawable.luck_bg,
                    R.drawable.luck_bg,
                    R.drawable.luck_bg};
        }
    }

    /**
     * 设置奖品配置数据
     */
    public void setLuckConfs(List<LotteryInfoEntity> luckInfoEntities) {
        // A null or empty list is ignored and the previous prizes stay.
        if (luckInfoEntities != null && luckInfoEntities.size() > 0) {
            luckInfos.clear();
            luckInfos.addAll(luckInfoEntities);
        }

    }

    /**
     * 点击中间，开始抽奖
     */
    public void setOnLuckyClickLinster(LuckyClickListener listener) {
        this.luckyClickListener = listener;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the view always takes the fixed size.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制卡片
        initResIds();
        drawCards(canvas);
        // animationEnded turns true only in the finish timer or back to false in resetLottery, so
        // it gates whether frames drive the next step.
        if (!animationEnded) {
            loopInnerCardAnimation();
        }
    }

    /**
     * 绘制所有的小卡片
     */
    private void drawCards(Canvas canvas) {
        for (int cardIndex = 0; cardIndex < 9; cardIndex++) {
            drawCard(canvas, 0, 0, 0, 0, cardIndex);
        }
        // From here on the hit boxes are frozen, so later frames with lit bitmaps do not add or
        // move them.
        rectsRecorded = true;
    }


    private void drawCard(Canvas canvas, int x, int y, int paddingLeft, int paddingRight, int cardIndex) {
        Bitmap cardBitmap = null;
        Bitmap selectBgBitmap= null;
        int cardHeight = 0;
        boolean showSelectedBg = isCardLit(cardIndex);//是否需要显示发亮的框
        int column = cardIndex % 3;
        // Cards are numbered row by row, so index 4 is the centre and index 7 is row 2, column 1.
        int row = cardIndex / 3;
        if (cardResIds != null && cardResIds[cardIndex] != 0) {
            if (animating && showSelectedBg) {
                cardBitmap = BitmapFactory.decodeResource(this.context.getResources(),
                        R.drawable.lucky_select);
                // A lit card shows the select image scaled to an 84 dp square in place of its own
                // image.
                selectBgBitmap = scaleBitmap(cardBitmap, DensityUtils.dpToPx(context, 84.0f), DensityUtils.dpToPx(context, 84.0f));
            } else {
                cardBitmap = BitmapFactory.decodeResource(this.context.getResources(),
                        cardResIds[cardIndex]);
                // Only the centre card is scaled to 84 dp; outer cards keep the size the resource
                // decodes to.
                if (cardIndex==4){
                    cardBitmap = scaleBitmap(cardBitmap, DensityUtils.dpToPx(context, 84.0f), DensityUtils.dpToPx(context, 84.0f));
                }
            }
            cardHeight = cardBitmap.getHeight();
            // Columns start at the border with one gap between cards and no leading gap or left
            // padding, e.g. border 20, width 80, gap 4 puts column 2 at 20 + 160 + 8 = 188.
            x = outerCircleWidth + cardBitmap.getWidth() * column + cardBlank * column;
            // Rows step by the bitmap width, so cards are taken as square, and add rowSpacing
            // before each row plus topPadding, e.g. topPadding 22, width 80, spacing 4 puts row 1
            // at 22 + 80 + 8 = 110 plus top padding.
            y = topPadding + cardBitmap.getWidth() * row + rowSpacing * (row + 1) + getPaddingTop();
            int right = x + cardBitmap.getWidth();
            int bottom = y + cardBitmap.getHeight();
            if (!rectsRecorded) {
                cardRects.add(new Pair<>(new Pair<>(x, right), new Pair<>(y, bottom)));
            }
            // The lit image is drawn at the slot's corner with no offset.
            if (animating && showSelectedBg && selectBgBitmap != null) {
                canvas.drawBitmap(selectBgBitmap, x, y, cardPaint);
            } else {
                canvas.drawBitmap(cardBitmap, x, y, cardPaint);
            }
        }

        // Every card reads its list entry by index, so at least nine entries are needed; the
        // centre gets only the second line.
        if (luckInfos.size() > 0) {
            //第一行 普通文字
            if (cardIndex != 4) {
                // Cards 1 and 7, the top and bottom middle, use textColor1 for both lines and sit
                // lower than the other outer cards.
                if (cardIndex==1 ||cardIndex==7) {
                    cardPaint.setColor(textColor1);
                    cardPaint.setFakeBoldText(true);
                    cardPaint.setTextSize(textSize);
                    int textW = measureTextWidth(luckInfos.get(cardIndex).getMsg2(), cardPaint);
                    int xText = x + (cardBitmap.getWidth() - textW) / 2;
                    // The first baseline is a third of the card height plus 30 px, e.g. height 90
                    // at y 100 gives 30 + 100 + 30 = 160.
                    int yText = cardHeight/3 + y + 30;
                    canvas.drawText(luckInfos.get(cardIndex).getMsg2(), xText, yText, cardPaint);
                }else {
                    cardPaint.setColor(textColor);
                    cardPaint.setFakeBoldText(true);
                    cardPaint.setTextSize(textSize);
                    int textW = measureTextWidth(luckInfos.get(cardIndex).getMsg2(), cardPaint);
                    int xText = x + (cardBitmap.getWidth() - textW) / 2;
                    int yText = cardHeight/3 + y + 20;
                    canvas.drawText(luckInfos.get(cardIndex).getMsg2(), xText, yText, cardPaint);
                }
            }
            // 第二行文字
            if (cardIndex==1 ||cardIndex==7) {
                cardPaint.setColor(textColor1);
                cardPaint.setFakeBoldText(true);
                cardPaint.setTextSize(textSize);
                int textW = measureTextWidth(luckInfos.get(cardIndex).getMsg1(), cardPaint);
                int xText = x + (cardBitmap.getWidth() - textW) / 2;
                int yText = y + cardHeight / 2 + 40;
                canvas.drawText(luckInfos.get(cardIndex).getMsg1(), xText, yText, cardPaint);
            }else {
                // Other cards draw the second line smaller in bottomTextColor, 50 px below
                // mid-card, e.g. height 90 at y 100 gives 100 + 45 + 50 = 195.
                cardPaint.setColor(bottomTextColor);
                cardPaint.setFakeBoldText(true);
                cardPaint.setTextSize(textBottomSize);
                int textW = measureTextWidth(luckInfos.get(cardIndex).getMsg1(), cardPaint);
                int xText = x + (cardBitmap.getWidth() - textW) / 2;
                int yText = y + cardHeight / 2 + 50;
                canvas.drawText(luckInfos.get(cardIndex).getMsg1(), xText, yText, cardPaint);
            }

        }
    }
    /**
     * Scales by separate x and y factors with filtering, e.g. 168 x 168 to 84 x 84 uses 0.5 for
     * both.
     */
    public Bitmap scaleBitmap(Bitmap input, double reqWidth, double reqHeight) {
        float oldWidth=input.getWidth();
        float oldHeigh=input.getHeight();
        float scaleWidth=(float)reqWidth/oldWidth;
        float scaleHeight =(float)reqHeight/oldHeigh;
        Matrix matrix=new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(input, 0, 0, (int)oldWidth, (int)oldHeigh, matrix, true);
    }
    private boolean isCardLit(int cardIndex) {
        // Maps the step count onto the outer ring clockwise: remainders 0 to 7 light cards 0, 1,
        // 2, 5, 8, 7, 6, 3 and remainder 8 lights none.
        int imgIndex = invalidateCount % 9;
        return (imgIndex == 0 && cardIndex == 0)
                || (imgIndex == 1 && cardIndex == 1)
                || (imgIndex == 2 && cardIndex == 2)
                || (imgIndex == 3 && cardIndex == 5)
                || (imgIndex == 4 && cardIndex == 8)
                || (imgIndex == 5 && cardIndex == 7)
                || (imgIndex == 6 && cardIndex == 6)
                || (imgIndex == 7 && cardIndex == 3);
    }

    /**
     * 开始循环一个接一个亮的动画
     */
    private void loopInnerCardAnimation() {
        if (!animating || animationStopped) {
            return;
        }
        // Reaching the target freezes the highlight, draws one more frame and hands over to the
        // end task after 300 ms.
        if (invalidateCount == targetCount) {
            animationStopped = true;
            postInvalidate();
            postDelayed(new AnimationEndTask(targetCount), 300);
            return;
        } else {
            Log.d("LotteryView", "loopInnerRoundCardAnimation: mInvalidateInnerCardCount" + invalidateCount);
            Log.d("LotteryView", "loopInnerRoundCardAnimation: mLotteryInvalidateTimes" + targetCount);
        }
        // Each step is one redraw 50 ms later, so a target of 31 takes about 1.55 s.
        invalidateCount++;
        postInvalidateDelayed(50);
    }

    public boolean isDrawMode() {
        return drawMode;
    }

    public void setDraw(boolean draw) {
        this.drawMode = draw;
    }

    class AnimationEndTask implements Runnable {
        int index;

        public AnimationEndTask(int count) {
            index = count;
        }

        @Override
        public void run() {
            // Resets the step counter and stop flag, then waits one second before marking the run
            // ended.
            invalidateCount = 0;
            animationStopped = false;
            new CountDownTimer(1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Only a finish while animationEnded is false unlocks centre taps; the
                    // callback runs on every finish.
                    if (!animationEnded) {
                        animationEnded = true;
                        clickLocked = false;
                    }
                    if (null != lotteryFinishCallBack) {
                        lotteryFinishCallBack.onLotteryFinished();
                    }
                }
            }.start();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int what = event.getAction();
        Log.d("LotteryView", "onTouchEvent: action" + what);
        switch (what) {
            case MotionEvent.ACTION_DOWN:
                int touchedCard = findTouchedCard(x, y);
                if (touchedCard == 4) {
                    if (!clickLocked) {
                        // In draw mode a centre tap is ignored and does not lock further taps.
                        if (!isDrawMode()) {
                            clickLocked = true;
                            // targetCount is 0 before the first startLottery and after
                            // resetLottery, so a tap then reaches the listener.
                            if (luckStarted || targetCount == 0) {
                                if (null != luckyClickListener) {
                                    luckyClickListener.onLuckyClicked(true);
                                }
                            }
                        }
                    }
                    Log.d("LotteryView", "onTouchEvent: " + targetCount);
                    Log.d("LotteryView", "onTouchEvent:getmLuckNum " + getmLuckNum());
                }
                break;
        }
        // Every event is consumed, so the parent's onTouchEvent does not receive touches that land
        // here.
        return true;
    }

    /**
     * 开始抽奖动画
     */
    public void startLottery() {
        // Three full laps of nine steps plus the prize offset, e.g. luckNum 4 gives 31, and 31 % 9
        // = 4 lights card 8.
        targetCount = loopCount * 9 + getmLuckNum();
        luckStarted = true;
        animating = true;
        invalidate();
    }

    public void resetLottery() {
        // Clearing animationEnded lets onDraw drive the step loop again, and zeroing targetCount
        // lets the next centre tap through; clickLocked and animationStopped keep their values.
        animating = false;
        invalidateCount = 0;
        targetCount = 0;
        luckStarted = false;
        animationEnded = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops further step scheduling; clickLocked and animationEnded keep their values.
        animating = false;
        invalidateCount = 0;
        luckStarted = false;
    }

    /**
     * Returns the list position of the first box strictly containing the point, or 0 when none
     * does or before the first draw.
     */
    private int findTouchedCard(int x, int y) {
        if (cardRects != null) {
            int cardIndex = 0;
            for (Pair<Pair<Integer, Integer>, Pair<Integer, Integer>> rectEntry : cardRects) {
                if (x > rectEntry.first.first && x < rectEntry.first.second && y > rectEntry.second.first && y < rectEntry.second.second) {
                    return cardIndex;
                }
                cardIndex++;
            }
        }
        return 0;
    }

    /**
     * 获取文字的宽度
     */
    private int measureTextWidth(String text, Paint textPaint) {
        // Width of the text's ink bounds, not its advance, written into the shared textBounds
        // rect.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.width();
    }

    public int getmLuckNum() {
        return luckNum;
    }

    public void setmLuckNum(int mLuckNum) {
        this.luckNum = mLuckNum;
    }

    /**
     * 设置抽奖完成后的回调
     */
    public void setOnLotteryFinishCallBack(FinishCallback completeCallBack) {
        this.lotteryFinishCallBack = completeCallBack;
    }

    public interface FinishCallback {
        void onLotteryFinished();
    }

    public interface LuckyClickListener {
        void onLuckyClicked(boolean clicked);
    }
}
