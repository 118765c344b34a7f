/*
 * Callback given the WheelView and the index of the item it reports as selected.
 */
package ad.waterfall;

import com.belvalix.answer.customview.wheelView.WheelView;

public interface WheelItemListener
{
    void onItemSelected(WheelView wheelView, int itemIndex);
}
