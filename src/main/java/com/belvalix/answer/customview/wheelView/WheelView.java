/*
 * Measuring builds the item column, takes one item's height from the first real item and makes the
 * wheel that height times the visible count. Drawing rebuilds and lays out the column, then shifts
 * the canvas so the current item sits in the middle, moved by the part-item scrolling offset. The
 * scroller's callbacks feed scrollBy, which turns the pixels that add up into whole item steps and
 * keeps the rest. currentItem, firstItem and scrollingOffset are shared by all these paths.
 */
package com.belvalix.answer.customview.wheelView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ad.waterfall.GestureScroller;
import ad.waterfall.ItemsRange;
import ad.waterfall.WheelAdapter;
import ad.waterfall.WheelItemListener;
import ad.waterfall.WheelScrollListener;
import ad.waterfall.WheelValueListener;
import ad.waterfall.WheelViewRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items from a WheelAdapter, with the current item in the middle. The item
 * views sit in an unattached column that is drawn shifted by the scroll; views that leave the
 * visible range go to the WheelViewRecycler for reuse. GestureScroller turns drags and flings into
 * scroll steps, and after a fling the wheel settles on the nearest item. A cyclic wheel wraps
 * round; a disabled wheel ignores touches.
 */
public class WheelView extends View {
    private WheelAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    private boolean cyclic;
    private boolean drawShadows = true;
    private LinearLayout itemsLayout;
    /**
     * The data index of the column's first child; child i shows index firstItem + i, which may be
     * negative or past the end.
     */
    private int firstItem;
    /**
     * The height of one real item from the last measure; it is 0 before that, and the scroll and
     * tap code skip their work while it is.
     */
    private int itemHeight;
    /**
     * Pixels scrolled past the current item, which scrollBy keeps smaller than one item; a
     * positive value moves the column down.
     */
    private int scrollingOffset;
    /**
     * True from a scroll start until its stop, so a finger lift in that time is not taken as a
     * tap.
     */
    private boolean scrollingPerformed;
    private final GestureScroller scroller;
    private final WheelViewRecycler recycler = new WheelViewRecycler(this);
    private final List<WheelScrollListener> scrollListeners = new ArrayList<>();
    private final List<WheelValueListener> valueListeners = new ArrayList<>();
    private final List<WheelItemListener> itemListeners = new ArrayList<>();
    private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0xFF111111, 0x00AAAAAA});
    private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            new int[]{0xFF111111, 0x00AAAAAA});

    /**
     * Any change in the adapter's data drops the built views, so the next measure builds them
     * again.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetItems();
        }

        @Override
        public void onInvalidated() {
            resetItems();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new GestureScroller(context, new GestureScroller.ScrollListener() {
            @Override
            public void onScrollBy(int delta) {
                scrollBy(delta);
            }

            @Override
            public void onScrollFinish() {
                // Settles on the nearest item once the finger or the fling stops.
                if (Math.abs(scrollingOffset) > 1 && itemHeight > 0) {
                    // Picks the nearer item: with itemHeight 40, an offset of 25 is past half and
                    // becomes -15, measured from the next item, while 15 stays 15. Offsets of 1 px
                    // or less are left alone.
                    int offset = scrollingOffset;
                    if (offset > itemHeight / 2) {
                        offset -= itemHeight;
                    } else if (offset < -itemHeight / 2) {
                        offset += itemHeight;
                    }
                    scroller.startScroll(offset, 0);
                }
            }

            @Override
            public void onScrollStart() {
                scrollingPerformed = true;
                for (WheelScrollListener listener : scrollListeners) {
                    listener.onScrollStarted(WheelView.this);
                }
            }

            @Override
            public void onScrollStop() {
                if (scrollingPerformed) {
                    scrollingPerformed = false;
                    for (WheelScrollListener listener : scrollListeners) {
                        listener.onScrollFinished(WheelView.this);
                    }
                }
                // The remainder is dropped when scrolling stops, which snaps the column onto the
                // current item.
                scrollingOffset = 0;
                invalidate();
            }
        });
    }

    public void setViewAdapter(WheelAdapter adapter) {
        // The old adapter must stop notifying, or its changes would keep resetting this wheel.
        if (viewAdapter != null) {
            viewAdapter.unregisterObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerObserver(dataObserver);
        }
        resetItems();
    }

    public WheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        resetItems();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    public void addScrollListener(WheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void addChangingListener(WheelValueListener listener) {
        valueListeners.add(listener);
    }

    public void addClickingListener(WheelItemListener listener) {
        itemListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private boolean isValidIndex(int index) {
        int count = getItemsCount();
        // On a cyclic wheel any index is valid once there is data, because it is wrapped later;
        // otherwise it must lie inside the data.
        return count > 0 && (cyclic || (index >= 0 && index < count));
    }

    private void setCurrentItem(int index) {
        // Listeners hear only real changes; setting the same index again does nothing.
        if (index != currentItem) {
            currentItem = index;
            for (WheelValueListener listener : valueListeners) {
                listener.onValueChanged(this, currentItem, getItemsCount());
            }
            invalidate();
        }
    }

    private void resetItems() {
        recycler.clearAll();
        if (itemsLayout != null) {
            itemsLayout.removeAllViews();
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    /** Moves the wheel by delta pixels; each whole item passed changes the current item. */
    private void scrollBy(int delta) {
        if (itemHeight <= 0 || getItemsCount() == 0) {
            return;
        }
        scrollingOffset += delta;
        // Integer division truncates toward zero, so passed counts whole items in the offset's
        // direction and the rest keeps its sign: with itemHeight 40, currentItem 3 and offset 90,
        // passed is 2, position is 1 and the offset left is 10.
        int passed = scrollingOffset / itemHeight;
        int position = currentItem - passed;
        int count = getItemsCount();
        if (cyclic) {
            // Wraps both ways: with a count of 10, position -1 becomes 9.
            position = ((position % count) + count) % count;
        } else if (position < 0) {
            // At the ends of a wheel that doesn't wrap, the step is cut short at the first or last
            // item: with currentItem 1 and offset 90, the wheel stops at 0 with passed 1.
            passed = currentItem;
            position = 0;
        } else if (position >= count) {
            passed = currentItem - count + 1;
            position = count - 1;
        }
        scrollingOffset -= passed * itemHeight;
        // The first or last item can't be pulled further outward, so an offset pointing past that
        // end is dropped; the 50 px left in the case above becomes 0.
        if (!cyclic && ((position == 0 && scrollingOffset > 0) || (position == count - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
        }
        setCurrentItem(position);
        invalidate();
    }

    /** The indexes drawn: the visible ones and one more on each side for a part-scrolled wheel. */
    private ItemsRange getItemsRange() {
        // With 5 visible items around item 7 the indexes are 4 to 10: two on each side of the
        // current item in view, plus one spare at each end.
        return new ItemsRange(currentItem - visibleItems / 2 - 1, visibleItems + 2);
    }

    /** Brings the column in line with the range, reusing views that fell out of it. */
    private void buildItems() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        ItemsRange range = getItemsRange();
        firstItem = recycler.removeInvalidViews(itemsLayout, firstItem, range);
        // Once the column is empty, building starts over at the range's first index.
        if (itemsLayout.getChildCount() == 0) {
            firstItem = range.getFirst();
        }
        // Missing indexes above the kept views are added at the top one by one, and then the
        // indexes below are appended after the last child.
        for (int i = firstItem - 1; i >= range.getFirst(); i--) {
            itemsLayout.addView(getItemView(i), 0);
            firstItem = i;
        }
        for (int i = firstItem + itemsLayout.getChildCount(); i < range.getFirst() + range.getCount(); i++) {
            itemsLayout.addView(getItemView(i));
        }
    }

    private View getItemView(int index) {
        int count = getItemsCount();
        View view = null;
        if (isValidIndex(index)) {
            // Wraps the index into the data, so -1 with 10 items becomes 9.
            view = viewAdapter.getItemView(((index % count) + count) % count, recycler.getCachedView(), itemsLayout);
        } else if (viewAdapter != null) {
            view = viewAdapter.getEmptyItem(recycler.getOutOfRangeView(), itemsLayout);
        }
        if (view == null) {
            // A blank slot of one item's height keeps one view per index.
            view = new View(getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        return view;
    }

    private void measureItems(int widthSpec) {
        itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            // Only a real item sets the height, because blank slots may have been sized with an
            // older height.
            if (isValidIndex(firstItem + i)) {
                itemHeight = itemsLayout.getChildAt(i).getMeasuredHeight();
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        buildItems();
        measureItems(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST));
        int width = resolveSize(itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // With 40 px items and 5 visible, this gives 200 px plus padding, within the parent's
        // limits.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutItems();
    }

    private void layoutItems() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Measured again at the exact inner width so every item fills the same width.
        measureItems(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() == 0) {
            return;
        }
        buildItems();
        layoutItems();
        canvas.save();
        // Blank edge slots made before the first measure may have no height, so the current
        // item's own top places the column.
        View current = itemsLayout.getChildAt(currentItem - firstItem);
        // Puts the current item's top at the centred slot and adds the part-scrolled offset: with
        // a height of 200, itemHeight 40 and a child top of 120, this gives 80 - 120 = -40, so the
        // item is drawn from 80 to 120.
        int top = (getHeight() - itemHeight) / 2 - current.getTop() + scrollingOffset;
        canvas.translate(getPaddingLeft(), top);
        itemsLayout.draw(canvas);
        canvas.restore();
        if (drawShadows) {
            // Each shade covers one and a half items from its edge, which is 60 px for 40 px
            // items.
            int shadowHeight = (int) (1.5 * itemHeight);
            topShadow.setBounds(0, 0, getWidth(), shadowHeight);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            // Consumes the event so nothing behind the wheel reacts while it is disabled or empty.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Stops a scrolling parent from taking over a drag that belongs to the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && !scrollingPerformed && itemHeight > 0) {
            // A tap selects the item under the finger.
            int distance = (int) event.getY() - getHeight() / 2;
            // Rounds to the nearest item, away from the centre: with a height of 200 and
            // itemHeight 40, a lift at y 150 gives a distance of 50 and (50 + 20) / 40 = 1 item
            // below; at y 115 the result is 35 / 40 = 0.
            int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
            int index = currentItem + items;
            if (isValidIndex(index)) {
                int count = getItemsCount();
                for (WheelItemListener listener : itemListeners) {
                    // Listeners get the wrapped data index; the tap does not change the current
                    // item.
                    listener.onItemSelected(this, ((index % count) + count) % count);
                }
            }
        }
        // Every event, taps included, still goes to the scroller for drags and flings.
        return scroller.onTouchEvent(event);
    }
}
