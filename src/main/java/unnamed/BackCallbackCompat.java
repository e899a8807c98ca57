/*
 * Bridges platform back handling: asBackCallback only casts its argument, so any other type fails
 * with ClassCastException, and registerBackCallback registers an adapter at the fixed priority
 * 1000000.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbackCompat {
    public static OnBackInvokedCallback asBackCallback(Object callback) {
        return (OnBackInvokedCallback) callback;
    }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, BackInvokedAdapter callback) {
        dispatcher.registerOnBackInvokedCallback(1000000, callback);
    }
}
