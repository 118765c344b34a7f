/*
 * Callback given a WheelView's current value together with its total value count.
 */
package ad.waterfall;

import com.belvalix.answer.customview.wheelView.WheelView;

public interface WheelValueListener {

    void onValueChanged(WheelView wheelview, int currentValue, int valueCount);
}
