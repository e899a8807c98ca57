package unnamed;

import android.view.ViewTreeObserver;

public abstract class GlobalLayoutListenerHelper {
    /**
     * Removes a global layout listener from the observer.
     * @param treeObserver  ‘ViewTreeObserver’ instance of the View
     * @param listener      instance of the listener to remove
     */
    public static void removeGlobalLayoutListener(
            ViewTreeObserver treeObserver, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Throws IllegalStateException when the observer is no longer alive, so pass the View's
        // current observer.
        treeObserver.removeOnGlobalLayoutListener(listener);
    }
}
