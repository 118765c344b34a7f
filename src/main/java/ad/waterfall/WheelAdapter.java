/*
 * Contract for wheel data: an item count, a view for each index or for an empty slot (either of
 * which may reuse convertView), and registration of data-set observers.
 */
package ad.waterfall;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelAdapter {

	int getItemsCount();

	View getItemView(int index, View convertView, ViewGroup parent);

	View getEmptyItem(View convertView, ViewGroup parent);

	void registerObserver(DataSetObserver observer);

	void unregisterObserver(DataSetObserver observer);
}
