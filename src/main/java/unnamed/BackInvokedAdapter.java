/*
 * Routes a platform back-invoked event to a stored target, with kind choosing the cast and the
 * call made each time back is invoked.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackInvokedAdapter implements OnBackInvokedCallback {
    public final int kind;
    public final Object target;

    public final void onBackInvoked() {
        int kind = this.kind;
        Object callback = this.target;
        // Kind 0 invokes a BackCallback, kind 1 dismisses a Dismissable, and any other value runs
        // a Runnable; a target of another type fails the cast.
        switch (kind) {
            case 0:
                ((BackCallback) callback).invoke();
                return;
            case 1:
                ((Dismissable) callback).dismiss();
                return;
            default:
                ((Runnable) callback).run();
                return;
        }
    }

    public BackInvokedAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
