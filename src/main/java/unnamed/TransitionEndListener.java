/*
 * Runs when a transition animation ends. It first releases the view the container kept through
 * endViewTransition, then, if restoreVisibility is set, reapplies the saved final state, and calls
 * endAction last.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public final class TransitionEndListener extends AnimatorListenerAdapter {

    public final boolean restoreVisibility;
    public final View view;
    public final ViewGroup container;
    public final TransitionValues viewState;
    public final TransitionCallback endAction;

    public TransitionEndListener(
            ViewGroup container,
            View view,
            boolean restoreVisibility,
            TransitionValues viewState,
            TransitionCallback endAction) {
        this.container = container;
        this.view = view;
        this.restoreVisibility = restoreVisibility;
        this.viewState = viewState;
        this.endAction = endAction;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Ending the view transition first lets the container drop a view it was keeping only for
        // the animation, before the final state is applied.
        container.endViewTransition(view);
        if (restoreVisibility) {
            StringUtils.applyState(view, viewState.finalState);
        }
        // The callback runs after the view has been released and restored, so whatever it triggers
        // sees the finished state.
        endAction.complete();
    }
}
