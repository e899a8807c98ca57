/*
 * Runs one of two steps on a BackCallback popup, chosen by mode. Mode 0 finishes a dismissal by
 * applying the pending flags and clearing that state. Any other mode shows the popup window across
 * the top and fades its content in when it can.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public final class PopupRunnable implements Runnable {
    public final int mode;
    public final BackCallback popup;

    public PopupRunnable(BackCallback popup, int mode) {
        this.mode = mode;
        this.popup = popup;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Only bits 1 and 4096 of pendingFlags are acted on; then all flags are cleared
                // together with dismissing, so a second run applies nothing.
                if ((popup.pendingFlags & 1) != 0) {
                    popup.applyFlag(0);
                }
                if ((popup.pendingFlags & 4096) != 0) {
                    popup.applyFlag(108);
                }
                popup.dismissing = false;
                popup.pendingFlags = 0;
                return;
            default:
                popup.popupWindow.showAtLocation(popup.contentView, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                // A fade still pending from an earlier show is cancelled before the new one.
                if (popup.animator != null) {
                    popup.animator.cancel();
                }
                ViewGroup container = popup.container;
                // The fade runs only when animation is on and the container is already laid out;
                // otherwise the content is shown fully opaque at once.
                if (popup.animate && container != null && ViewCompat.isLaidOut(container)) {
                    popup.contentView.setAlpha(0.0f);
                    ViewAnimator animate = ViewAttributeUtils.animate(popup.contentView);
                    animate.alpha(1.0f);
                    popup.animator = animate;
                    popup.animator.setListener(new AnimationListener(0, this));
                } else {
                    popup.contentView.setAlpha(1.0f);
                    popup.contentView.setVisibility(View.VISIBLE);
                }
        }
    }
}
