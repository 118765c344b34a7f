/*
 * Holds three cyclic slot wheels inflated from one layout, each backed by an adapter of ten
 * identical item views with three visible at once. The wheels are disabled and unshadowed, so they
 * move only when driven from code, and a scroll listener may be attached to the third wheel alone.
 */
package com.belvalix.answer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.liquid.box.R;
import com.belvalix.answer.customview.wheelView.WheelView;

import ad.waterfall.AbstractWheelAdapter;
import ad.waterfall.WheelScrollListener;

/**
 * Container view
 */
public class WheelLayout extends RelativeLayout {

    /**
     * Used by the adapter to inflate item views.
     */
    private final Context context;
    //滚动监听的Listener
    private WheelScrollListener scrollListener;

    public WheelLayout(Context context) {
        this(context, null);
    }

    public WheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWheels();
    }
    //初始化滚轮
    private void initWheels() {
        LayoutInflater.from(getContext()).inflate(R.layout.wheel_layout, this);
        setupWheel(R.id.dialog_slot_1);
        setupWheel(R.id.dialog_slot_2);
        setupWheel(R.id.dialog_slot_3);
    }
    //设置滚轮
    private void setupWheel(int wheelId) {
        WheelView wheel = findWheel(wheelId);
        wheel.setViewAdapter(new WheelAdapter());
        wheel.setVisibleItems(3);
        // Only the third wheel gets the scroll listener. A listener set later through
        // setScrolledListener is added to the same wheel there.
        if(wheelId == R.id.dialog_slot_3){
            // initWheels runs from the constructor before setScrolledListener can run, so during
            // construction this field is still null and nothing is added.
            if (scrollListener != null) {
                wheel.addScrollListener(scrollListener);
            }
        }
        wheel.setCyclic(true);
        wheel.setEnabled(false);
        wheel.setDrawShadows(false);
    }

    private WheelView findWheel(int wheelId) {
        // Throws ClassCastException if the id does not refer to a WheelView in the inflated
        // layout.
        return (WheelView) findViewById(wheelId);
    }

    class WheelAdapter extends AbstractWheelAdapter {

        private WheelAdapter() {
        }

        @Override
        public int getItemsCount() {
            return 10;
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {
            // Every index gets the same layout, so a recycled view is returned unchanged and the
            // index is ignored.
            if(convertView == null){
                convertView = View.inflate(context, R.layout.item_dialog_tiger_img,null);
            }

            return convertView;

        }
    }
    //设置滚轮滚动的Listener
    public void setScrolledListener(WheelScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        // Each non-null call adds to the third wheel; passing null clears the field but removes no
        // listener already added.
        if (scrollListener != null) {
            findWheel(R.id.dialog_slot_3).addScrollListener(scrollListener);
        }
    }
}
