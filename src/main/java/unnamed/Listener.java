/*
 * Callback that extends BaseCallback with a single no-argument completion notification.
 */
package unnamed;

public interface Listener extends BaseCallback {
    void onComplete();
}
