/*
 * Wraps an animation so the parent ends the child's view transition only after the animation has
 * finished and drawing has settled. The constructor posts itself as a runnable. Each frame sets
 * frameRequested, and run reposts while frames keep arriving. After the wrapped animation ends,
 * both getTransformation overloads keep returning true until run has ended the transition.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

public final class DeferredEndAnimation extends AnimationSet implements Runnable {
    public final ViewGroup parent;
    public final View child;
    public boolean animationEnded;
    public boolean transitionEnded;
    public boolean frameRequested = true;

    public DeferredEndAnimation(Animation wrappedAnimation, ViewGroup parent, View child) {
        super(false);
        this.parent = parent;
        this.child = child;
        addAnimation(wrappedAnimation);
        parent.post(this);
    }

    @Override
    public final boolean getTransformation(long currentTime, Transformation outTransformation) {
        frameRequested = true;
        // Once the wrapped animation has ended, this keeps returning true until run() has called
        // endViewTransition.
        if (animationEnded) return !transitionEnded;
        if (!super.getTransformation(currentTime, outTransformation)) {
            animationEnded = true;
            DeferredRunner.schedule(parent, this);
        }
        return true;
    }

    @Override
    public final boolean getTransformation(long currentTime, Transformation outTransformation, float scale) {
        frameRequested = true;
        if (animationEnded) return !transitionEnded;
        if (!super.getTransformation(currentTime, outTransformation, scale)) {
            animationEnded = true;
            DeferredRunner.schedule(parent, this);
        }
        return true;
    }

    @Override
    public final void run() {
        // Ends the transition if the animation has finished or no frame was drawn since the last
        // post. Otherwise it clears the flag and checks again on the next post.
        if (!animationEnded && frameRequested) {
            frameRequested = false;
            parent.post(this);
        } else {
            parent.endViewTransition(child);
            transitionEnded = true;
        }
    }
}
