/*
 * Base for wheel adapters: it supplies no empty-item view, and it keeps a list of data-set
 * observers that callers register and unregister.
 */
package ad.waterfall;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractWheelAdapter implements WheelAdapter {
	
	private List<DataSetObserver> observers;

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerObserver(DataSetObserver observer) {
		// The observer list is created on the first registration, so unregistering before any
		// registration does nothing.
		if (observers == null) {
			observers = new LinkedList<DataSetObserver>();
		}
		observers.add(observer);
	}

	@Override
	public void unregisterObserver(DataSetObserver observer) {
		if (observers != null) {
			observers.remove(observer);
		}
	}
}
