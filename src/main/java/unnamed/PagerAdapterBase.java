/*
 * Abstract pager adapter. Subclasses supply the page count, creation, destruction and view
 * matching. The base provides empty update hooks, a null title, position -1 and an observable for
 * data change observers.
 */
package unnamed;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

public abstract class PagerAdapterBase {
	public final DataSetObservable observable;
	public DataSetObserver observer;

	public PagerAdapterBase() {
		this.observable = new DataSetObservable();
	}

	public void refresh() {
		return;
	}

	public abstract void destroyItem(TabContent container, Object item);

	public abstract int getCount();

	public int getItemPosition(Object item) {
		return -1;
	}

	public CharSequence getPageTitle(int position) {
		return null;
	}

	public abstract Object instantiateItem(TabContent container, int position);

	public abstract boolean isViewFromObject(View view, Object item);

	public void finishUpdate(Object item) {
		return;
	}

	public void startUpdate(TabContent container) {
		return;
	}
}
