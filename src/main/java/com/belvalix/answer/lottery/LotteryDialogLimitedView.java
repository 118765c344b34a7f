/*
 * Draws a three-by-three prize grid sized from the screen's shorter side and animates a highlight
 * that walks the eight outer cards clockwise until it stops on a prize slot. Callers pass prize
 * data through setLuckConfs and the winning offset through setmLuckNum, then startLottery arms the
 * run. Each onDraw paints the grid and, while the run lasts, schedules the next frame 50 ms later.
 * A centre tap calls the click listener and locks further taps; a 300 ms pause and a one-second
 * timer then set animationEnded, unlock taps and call the finish callback.
 */
package com.belvalix.answer.lottery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.liquid.box.R;
import com.belvalix.answer.home.answer.entity.ActivityInfoEntity;

import ad.waterfall.Logger;

import java.util.ArrayList;
import java.util.List;

public class LotteryDialogLimitedView extends View {

    private Context context;
    private int viewWidth;
    private int viewHeight;

    /**
     * Static, so every instance shares it; init multiplies the screen's shorter side by it and by
     * heightScale to size the view.
     */
    private static float widthScale = 0.9f;// 控件宽度占屏幕短边的比例
    private static float heightScale = 0.8f;// 控件高度占屏幕短边的比例

    // 图片数组
    private int[] cardResIds;

    // 不确定框外边背景
    private int outerCircleWidth;
    private int outerCircleColor;// 背景颜色
    private Paint outerPaint;

    // 小卡片
    private int cardWidth;
    private int cardHeight;
    private Paint cardPaint;
    private int cardBlank;
    // 文字大小设置
    private float textSize;
    private float textBottomSize;

    private boolean animating = false;

    /**
     * Hit boxes of the nine cards in drawing order as ((left, right), (top, bottom)); filled
     * during the first drawCards pass only, so a box's list position equals its card index for
     * findTouchedCard.
     */
    private ArrayList<Pair<Pair<Integer, Integer>, Pair<Integer, Integer>>> cardRects;

    private Rect textBounds = new Rect();

    /**
     * Set by startLottery and cleared on detach; a centre tap reaches the listener only when this
     * is true or luckTarget is still 0.
     */
    private boolean luckReady = false;

    //手机分辨率
    private int screenWidth;
    private int screenHeight;
    private int luckNum;
    //是否已经记录小卡片尺寸
    private boolean rectsRecorded = false;
    /**
     * Set by the first accepted centre tap and cleared only in the finish timer's onFinish while
     * animationEnded is still false; while set, further centre taps are ignored.
     */
    private boolean clickLocked;
    private boolean animationEnded;
    private boolean animationStopped = false;

    // 用于控制动画时长
    private int invalidateCount;
    /**
     * Step count at which the highlight stops; 0 until startLottery sets it.
     */
    private int luckTarget;
    // 计算转中奖位置之前，需要跑完的圈数（Luck:运气）
    private int loopCount = 3;
    // 奖品格子数据
    private List<ActivityInfoEntity.DataBean.ExtractInfoBean> luckInfos = new ArrayList<>();
    public LimitedFinishCallback lotteryFinishCallBack;
    private LimitedLuckyClickListener luckyClickListener;

    public LotteryDialogLimitedView(Context context) {
        this(context, null);
    }

    public LotteryDialogLimitedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryDialogLimitedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
        Logger.log("dev", ">>>densityDpi " + densityDpi);
        // These densities set the static ratio before init reads it to size the view.
        if (densityDpi == 480 || densityDpi == 320) {
            widthScale = 0.9f;
        }
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Both sides derive from the shorter screen side, e.g. 1080 x 2340 gives a 972 x 864 px
        // view with the default ratios.
        viewWidth = (int) ((screenWidth < screenHeight ? screenWidth : screenHeight) * widthScale);
        viewHeight = (int) ((screenWidth < screenHeight ? screenWidth : screenHeight) * heightScale);

        textSize = context.getResources().getDimension(R.dimen.lotteryview_inner_card_text_size_2);
        textBottomSize = context.getResources().getDimension(R.dimen.lotteryview_inner_card_text_bottom_size);
        outerCircleWidth = (int) context.getResources().getDimension(R.dimen.lotteryview_outer_circle_width_2);
        cardBlank = (int) context.getResources().getDimension(R.dimen.lotteryview_inner_card_blank);
        // Three cards per row share what remains after padding, both border widths and four gaps
        // (one at each side and two between), with integer division dropping any remainder.
        cardWidth = (viewWidth - getPaddingLeft() - getPaddingRight() - outerCircleWidth * 2 - cardBlank * 4) / 3;
        cardHeight = (viewHeight - getPaddingTop() - getPaddingBottom() - outerCircleWidth * 2 - cardBlank * 4) / 3;

        // 不确定外圈背景色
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


    /**
     * Called from every onDraw; index 4 is the centre start card and the other eight share one
     * background.
     */
    private void initCardResIds() {
        cardResIds = new int[]{
                R.drawable.luck_bg2,
                R.drawable.luck_bg2,
                R.drawable.luck_bg2,
                R.drawable.luck_bg2,
                R.drawable.start_lottery,
                R.drawable.luck_bg2,
                R.drawable.luck_bg2,
                R.drawable.luck_bg2,
                R.drawable.luck_bg2};
    }

    /**
     * 设置奖品配置数据
     */
    public void setLuckConfs(List<ActivityInfoEntity.DataBean.ExtractInfoBean> luckInfoEntities) {
        // A null or empty list is ignored and the previous prizes stay.
        if (luckInfoEntities != null && luckInfoEntities.size() > 0) {
            luckInfos.clear();
            luckInfos.addAll(luckInfoEntities);
        }

    }

    /**
     * 点击中间，开始抽奖
     */
    public void setOnLuckyClickLinster(LimitedLuckyClickListener listener) {
        this.luckyClickListener = listener;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the view always takes the size computed in
        // init.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制卡片
        initCardResIds();
        drawCards(canvas);
        // animationEnded turns true only in the finish timer, so until then each frame may
        // schedule the next animation step.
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
        // From here on the hit boxes are frozen, so later frames with lit or enlarged bitmaps do
        // not add or move them.
        rectsRecorded = true;
    }


    private void drawCard(Canvas canvas, int x, int y, int paddingLeft, int paddingRight, int cardIndex) {
        Bitmap cardBitmap = null;
        Bitmap selectBgBitmap = null;
        int cardHeight = 0;
        boolean showSelectedBg = isCardLit(cardIndex);// 是否需要显示发亮的框
        // Cards are numbered row by row, so index 5 is row 1, column 2 and index 4 is the centre.
        int column = cardIndex % 3;
        int row = cardIndex / 3;
        if (cardResIds != null && cardResIds[cardIndex] != 0) {
            if (animating && showSelectedBg) {
                cardBitmap = BitmapFactory.decodeResource(this.context.getResources(),
                        R.drawable.lucky_select2);
                cardBitmap = scaleBitmap(cardBitmap, cardWidth, this.cardHeight);
                // The lit frame is 20 px larger each way and drawn 10 px up and left, so it
                // overhangs its slot by 10 px on every side.
                selectBgBitmap = scaleBitmap(cardBitmap, cardBitmap.getWidth() + 20, cardBitmap.getHeight() + 20);
            } else {
                cardBitmap = BitmapFactory.decodeResource(this.context.getResources(),
                        cardResIds[cardIndex]);
                cardBitmap = scaleBitmap(cardBitmap, cardWidth, this.cardHeight);
            }
            // This local shadows the cardHeight field and holds the drawn bitmap's height, which
            // places the prize text.
            cardHeight = cardBitmap.getHeight();
            // Each column adds one card width plus one gap after a leading gap, e.g. border 10,
            // width 100, gap 5 puts column 2 at x = 10 + 200 + 15 = 225 plus left padding.
            x = outerCircleWidth + cardBitmap.getWidth() * column + cardBlank * (column + 1) + getPaddingLeft();
            y = outerCircleWidth + cardBitmap.getHeight() * row + cardBlank * (row + 1) + getPaddingTop();
            int right = x + cardBitmap.getWidth();
            int bottom = y + cardBitmap.getHeight();
            if (!rectsRecorded) {
                cardRects.add(new Pair<>(new Pair<>(x, right), new Pair<>(y, bottom)));
            }
            if (animating && showSelectedBg) {
                canvas.drawBitmap(selectBgBitmap, x - 10, y - 10, cardPaint);
            } else {
                canvas.drawBitmap(cardBitmap, x, y, cardPaint);
            }
        }

        // The list is read by card index for every card except the centre, so it needs at least
        // nine entries; entry 4 is never shown.
        if (luckInfos.size() > 0 && cardIndex != 4) {
            Bitmap lotteryLogoBitmap = BitmapFactory.decodeResource(this.context.getResources(),
                    luckInfos.get(cardIndex).getType().equals("tx") ? R.drawable.lottery_tx : R.drawable.lottery_cash);
            // The logo is centred horizontally on the card and sits 15 px below its top.
            int xText = (cardBitmap.getWidth() - lotteryLogoBitmap.getWidth()) / 2 + x;
            int yText = y + 15;
            canvas.drawBitmap(lotteryLogoBitmap, xText, yText, cardPaint);

            // Only type "cash" gets the dark red text; every other type gets the lighter red.
            if (luckInfos.get(cardIndex).getType().equals("cash")) {
                cardPaint.setColor(Color.parseColor("#751D1D"));
                cardPaint.setFakeBoldText(true);
                cardPaint.setTextSize(textSize);
                int textW = measureTextWidth(luckInfos.get(cardIndex).getMsg1(), cardPaint);
                xText = x + (cardBitmap.getWidth() - textW) / 2;
                // The baseline sits at five sixths of the card height using integer division, e.g.
                // height 100 gives 16 * 5 = 80 px below the top.
                yText = y + (cardHeight / 6) * 5;
                canvas.drawText(luckInfos.get(cardIndex).getMsg1(), xText, yText, cardPaint);
            } else {
                cardPaint.setColor(Color.parseColor("#EF5A4D"));
                cardPaint.setFakeBoldText(true);
                cardPaint.setTextSize(textSize);
                int textW = measureTextWidth(luckInfos.get(cardIndex).getMsg1(), cardPaint);
                xText = x + (cardBitmap.getWidth() - textW) / 2;
                yText = y + (cardHeight / 6) * 5;
                canvas.drawText(luckInfos.get(cardIndex).getMsg1(), xText, yText, cardPaint);
            }

        }

    }

    /**
     * Scales by separate x and y factors with filtering, e.g. 200 x 100 to 100 x 100 uses factors
     * 0.5 and 1.0.
     */
    public Bitmap scaleBitmap(Bitmap input, double reqWidth, double reqHeight) {
        float oldWidth = input.getWidth();
        float oldHeigh = input.getHeight();
        float scaleWidth = (float) reqWidth / oldWidth;
        float scaleHeight = (float) reqHeight / oldHeigh;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(input, 0, 0, (int) oldWidth, (int) oldHeigh, matrix, true);
    }

    private boolean isCardLit(int cardIndex) {
        // Maps the step count onto the outer ring clockwise: remainders 0 to 7 light cards 0, 1,
        // 2, 5, 8, 7, 6, 3 and remainder 8 lights none, e.g. count 12 gives 3 and lights card 5.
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
        if (invalidateCount == luckTarget) {
            animationStopped = true;
            postInvalidate();
            postDelayed(new LimitedAnimationEndTask(luckTarget), 300);
            return;
        } else {
            Log.d("LotteryView", "loopInnerRoundCardAnimation: mInvalidateInnerCardCount" + invalidateCount);
            Log.d("LotteryView", "loopInnerRoundCardAnimation: mLotteryInvalidateTimes" + luckTarget);
        }
        // Each step is one redraw 50 ms later, so a target of 29 takes about 1.45 s before the 300
        // ms pause and the one-second finish timer.
        invalidateCount++;
        postInvalidateDelayed(50);
    }

    class LimitedAnimationEndTask implements Runnable {
        int index;

        public LimitedAnimationEndTask(int count) {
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
                    // Only the first finish sets animationEnded and unlocks centre taps; the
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
                // Only ACTION_DOWN on the centre card counts; a touch outside every box maps to
                // card 0, never 4.
                if (touchedCard == 4) {
                    if (!clickLocked) {
                        clickLocked = true;
                        // Before startLottery luckTarget is 0, so the first tap reaches the
                        // listener, which is always told true.
                        if (luckReady || luckTarget == 0) {
                            if (null != luckyClickListener) {
                                luckyClickListener.onLuckyClicked(true);
                            }
                        }
                    }
                    Log.d("LotteryView", "onTouchEvent: " + luckTarget);
                    Log.d("LotteryView", "onTouchEvent:getmLuckNum " + getmLuckNum());
                }
                break;
            default:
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
        // Full laps, then the prize card: 3 laps * 9 + luckNum 2 gives 29, which lands on card 2.
        luckTarget = loopCount * 9 + getmLuckNum();
        // Setting animating and redrawing starts the step loop from onDraw, counting from the
        // current invalidateCount.
        luckReady = true;
        animating = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops further step scheduling; clickLocked and animationEnded keep their values.
        animating = false;
        invalidateCount = 0;
        luckReady = false;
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
    public void setOnLotteryFinishCallBack(LimitedFinishCallback completeCallBack) {
        this.lotteryFinishCallBack = completeCallBack;
    }

    public interface LimitedFinishCallback {
        void onLotteryFinished();
    }

    public interface LimitedLuckyClickListener {
        void onLuckyClicked(boolean clicked);
    }
}
