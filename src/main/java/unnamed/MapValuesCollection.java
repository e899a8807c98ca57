/*
 * Exposes an IndexedMap's values as a live Collection. Every read and removal goes straight to the
 * map, with slot 1 passed to elementAt, toArray and the iterator to pick values, so changes show
 * in both directions. Lookups go through indexOfValue, and adding is unsupported and throws
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class MapValuesCollection implements Collection {
    public final IndexedMap map;

    public MapValuesCollection(IndexedMap map) {
        this.map = map;
    }

    @Override 
    public final void clear() {
        this.map.clear();
    }

    @Override 
    public final int size() {
        return this.map.size();
    }

    @Override 
    public final boolean isEmpty() {
        return this.map.size() == 0;
    }

    @Override 
    public final boolean addAll(Collection elements) {
        throw new UnsupportedOperationException();
    }

    @Override 
    public final boolean add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override 
    public final boolean contains(Object element) {
        return this.map.indexOfValue(element) >= 0;
    }

    @Override 
    public final Iterator iterator() {
        return new IndexedMapIterator(this.map, 1);
    }

    @Override 
    public final Object[] toArray() {
        final Object[] result = new Object[this.map.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = this.map.elementAt(i, 1);
        }
        return result;
    }

    @Override 
    public final Object[] toArray(Object[] array) {
        return this.map.toArray(array, 1);
    }

    @Override 
    public final boolean remove(Object element) {
        // Only the first matching index is removed, so a value stored under several keys keeps its
        // other entries.
        final int index = this.map.indexOfValue(element);
        if (index >= 0) {
            this.map.removeAt(index);
            return true;
        }
        return false;
    }

    @Override 
    public final boolean containsAll(Collection elements) {
        for (Object element : elements) {
            if (!this.contains(element)) {
                return false;
            }
        }
        return true;
    }

    @Override 
    public final boolean removeAll(Collection elements) {
        boolean modified = false;
        int i = 0;
        final IndexedMap map = this.map;
        // Size is tracked locally, and after a removal i steps back so the entry that moves into
        // slot i is checked next. With values a, b, c and elements {a, b}: a goes at 0, then b
        // sits at 0 and goes too, leaving c.
        int size = this.map.size();
        while (i < size) {
            if (elements.contains(map.elementAt(i, 1))) {
                map.removeAt(i);
                --i;
                --size;
                modified = true;
            }
            ++i;
        }
        return modified;
    }

    @Override 
    public final boolean retainAll(Collection elements) {
        boolean modified = false;
        int i = 0;
        final IndexedMap map = this.map;
        int size = this.map.size();
        while (i < size) {
            // Mirror of removeAll: entries whose value is not in elements are dropped, with the
            // same index step-back.
            if (!elements.contains(map.elementAt(i, 1))) {
                map.removeAt(i);
                --i;
                --size;
                modified = true;
            }
            ++i;
        }
        return modified;
    }
}
