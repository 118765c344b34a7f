/*
 * Callback pair raised with the WheelView when its scrolling starts and when it finishes.
 */
package ad.waterfall;

import com.belvalix.answer.customview.wheelView.WheelView;

public interface WheelScrollListener {

    void onScrollStarted(WheelView wheelview);

    void onScrollFinished(WheelView wheelview);
}
