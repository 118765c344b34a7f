/*
 * Recycles the item views of a WheelView. removeInvalidViews removes children whose item index
 * falls outside the range and caches them, and getCachedView and getOutOfRangeView hand them back
 * for reuse. Indexes beyond the adapter's range on a non-cyclic wheel go to the out-of-range
 * queue; every other index goes to the in-range queue.
 */
package ad.waterfall;

import android.view.View;
import android.widget.LinearLayout;

import com.belvalix.answer.customview.wheelView.WheelView;

import java.util.LinkedList;
import java.util.List;

public class WheelViewRecycler {

	private List<View> inRangeViews;
	private List<View> outOfRangeViews;

	private WheelView wheelView;

	public WheelViewRecycler(WheelView wheelView) {
		this.wheelView = wheelView;
	}

	/**
	 * Creates the list on first use and returns it, so callers must store the result back.
	 */
	private List<View> addToList(View view, List<View> list) {
		if (list == null) {
			list = new LinkedList<View>();
		}
		list.add(view);
		return list;
	}

	public void clearAll() {
		if (inRangeViews != null) {
			inRangeViews.clear();
		}
		if (outOfRangeViews != null) {
			outOfRangeViews.clear();
		}
	}

	private View pollView(List<View> list) {
		if (list != null && list.size() > 0) {
			View view = list.get(0);
			// First in, first out: the oldest cached view is returned first.
			list.remove(0);
			return view;
		}
		return null;
	}

	private void cacheView(View view, int itemIndex) {
		int itemsCount = wheelView.getViewAdapter().getItemsCount();
		if ((itemIndex < 0 || itemIndex >= itemsCount) && !wheelView.isCyclic()) {
			outOfRangeViews = addToList(view, outOfRangeViews);
		} else {
			while (itemIndex < 0) {
				itemIndex += itemsCount;
			}
			int index = itemIndex % itemsCount;
			inRangeViews = addToList(view, inRangeViews);
		}
	}

	// Removes child views whose item index is outside the range and caches them for reuse
	public int removeInvalidViews(LinearLayout linearLayout, int itemIndex, ItemsRange range) {
		int currentIndex = itemIndex;
		int count = 0;
		// count advances only past kept children, because removeViewAt shifts the next child into
		// the same slot; currentIndex advances on every step. For example, with first index 4,
		// range 5 to 7, and children for items 4, 5 and 6, the child for 4 is cached and removed,
		// and 5 is returned.
		while (count < linearLayout.getChildCount()) {
			if (!range.contains(currentIndex)) {
				cacheView(linearLayout.getChildAt(count), currentIndex);
				linearLayout.removeViewAt(count);
				// Only a removal at the front moves the first item index; removals further along
				// leave it unchanged.
				if (count == 0) {
					itemIndex++;
				}
			} else {
				count++;
			}
			currentIndex++;
		}
		return itemIndex;
	}

	public View getCachedView() {
		return pollView(inRangeViews);
	}

	public View getOutOfRangeView() {
		return pollView(outOfRangeViews);
	}
}
