/*
 * Holds one static listener list; post queues delivery on the main looper, so a caller on any
 * thread reaches listeners on the main thread, after the current message.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/** The app's event bus: every listener hears every code, on the main thread. */
public abstract class EventBus {
    public static final ArrayList<BeaconEventListener> listeners = new ArrayList<>();

    public static void register(BeaconEventListener listener) {
        // Registering twice keeps one entry, so each post reaches a listener once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(BeaconEventListener listener) {
        listeners.remove(listener);
    }

    public static void post(int code, String mac) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Iterating a copy lets a listener register or unregister during delivery without a
            // ConcurrentModificationException.
            for (BeaconEventListener listener : new ArrayList<>(listeners)) {
                listener.onStatusChanged(code, mac);
            }
        });
    }
}
