/*
 * Finishes an action-bar container animation. The kind given at construction picks the cleanup.
 * For kind 0, onAnimationEnd resets the overlay translations, hides the container and clears the
 * host's animator. It then fires the pending action-mode destroy callback and asks the overlay
 * layout to reapply insets. Any other kind only clears the animator and requests a layout. All
 * state is read from and written to the shared ActionModeHost.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import java.util.WeakHashMap;

public final class ActionBarHideTask extends PermissionHelper {
    public final int kind;
    public final ActionModeHost host;

    public ActionBarHideTask(ActionModeHost actionModeHost, int kind) {
        super();
        this.kind = kind;
        this.host = actionModeHost;
    }

    @Override
    public final void onAnimationEnd() {
        ActionModeHost actionModeHost;
        switch (this.kind) {
            case 0:
                actionModeHost = this.host;
                // Translations are reset only in overlay mode, and only when a content view
                // exists.
                if (actionModeHost.overlayMode) {
                    View view = actionModeHost.contentView;
                    if (view != null) {
                        view.setTranslationY(0.0f);
                        actionModeHost.container.setTranslationY(0.0f);
                    }
                }
                actionModeHost.container.setVisibility(View.GONE);
                actionModeHost.container.setTransitioning(false);
                actionModeHost.animator = null;
                BinaryBitmap callback = actionModeHost.listener;
                // Token and listener are cleared after the call, so a later hide finds no listener
                // and does not fire the destroy callback again.
                if (callback != null) {
                    callback.onDestroyActionMode(actionModeHost.token);
                    actionModeHost.token = null;
                    actionModeHost.listener = null;
                }
                actionModeHost = this.host;
                ActionBarOverlayLayout actionBarOverlayLayout = actionModeHost.overlay;
                if (actionBarOverlayLayout != null) {
                    WeakHashMap weakHashMap = ViewAttributeUtils.cache;
                    WindowInsetsHelper.requestApplyInsets(actionBarOverlayLayout);
                    return;
                }
                return;
            default:
                // Every kind other than 0 lands here.
                actionModeHost = this.host;
                actionModeHost.animator = null;
                actionModeHost.container.requestLayout();
                return;
        }
    }
}
