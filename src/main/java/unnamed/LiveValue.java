/*
 * Holds a value that only the main thread may set. setValue stores the value and walks the
 * observer map. A set made while a dispatch is running only marks that dispatch invalidated, so
 * the loop already running starts over instead of nesting.
 */
package unnamed;

import android.os.Looper;

import java.util.Map;

public class LiveValue {
	public static final Object NOT_SET;

	static {
		// A unique sentinel, so "never set" differs from a stored null.
		NOT_SET = new Object();
	}

	public final Object dataLock;
	public final ObserverMap observers;
	public volatile Object pendingData;
	public volatile Object data;
	public boolean dispatching;
	public boolean dispatchInvalidated;

	public LiveValue() {
		this.dataLock = new Object();
		this.observers = new ObserverMap();
		this.pendingData = LiveValue.NOT_SET;
		this.data = this.pendingData;
	}

	public final void setValue(Object value) {
		TaskExecutors.instance().delegate.getClass();
		// A call from any other thread reports an error and returns without storing the value.
		if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
			Errors.illegalStateMessage("Cannot invoke setValue on a background thread");
			return;
		}
		this.data = value;
		if(this.dispatching) {
			this.dispatchInvalidated = true;
			return;
		}
		this.dispatching = true;
		ObserverIterator iterator;
		while(true) {
			this.dispatchInvalidated = false;
			ObserverMap map = this.observers;
			map.getClass();
			iterator = new ObserverIterator(map);
			map.iterators.put(iterator, Boolean.FALSE);
			if(iterator.hasNext()) {
				break;
			}
			// With no observers the loop ends, unless a nested set invalidated the pass.
			if(!this.dispatchInvalidated) {
				this.dispatching = false;
				return;
			}
		}
		ObserverEntry entry = (ObserverEntry) ((Map.Entry) iterator.next()).getValue();
		throw null;
	}
}
