/*
 * Accessibility delegate for a NestedScrollView that reports the view as a plain ScrollView.
 * Events carry the current offsets and scroll range. Node info offers up/backward and down/forward
 * actions only for the directions that still have room. performAccessibilityAction pages by one
 * padded viewport height, clamped to the scroll range, and smooth-scrolls there.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

public final class NestedScrollViewAccessibilityDelegate extends AccessibilityHelper {
	@Override
	public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(host, event);
		NestedScrollView nsvHost = (NestedScrollView) host;
		event.setClassName(ScrollView.class.getName());
		
		// A range above zero means the content is taller than the viewport.
		boolean scrollable = nsvHost.getScrollRange() > 0;
		event.setScrollable(scrollable);
		event.setScrollX(nsvHost.getScrollX());
		event.setScrollY(nsvHost.getScrollY());
		AccessibilityRecordHelper.setMaxScrollX(event, nsvHost.getScrollX());
		AccessibilityRecordHelper.setMaxScrollY(event, nsvHost.getScrollRange());
	}

	@Override
	public final void onInitializeAccessibilityNodeInfo(View host, NodeInfoCompat infoCompat) {
		AccessibilityNodeInfo info = infoCompat.info;
		// The inner delegate fills the platform node first; the class name and scroll actions are
		// then set on top of that.
		this.delegate.onInitializeAccessibilityNodeInfo(host, info);
		NestedScrollView nsvHost = (NestedScrollView) host;
		info.setClassName(ScrollView.class.getName());
		// A disabled view, or one with no range, gets no scroll actions.
		if (nsvHost.isEnabled()) {
			int scrollRange = nsvHost.getScrollRange();
			if (scrollRange > 0) {
				info.setScrollable(true);
				if (nsvHost.getScrollY() > 0) {
					info.addAction((AccessibilityNodeInfo.AccessibilityAction) AccessibilityActions.scrollUpAction.action);
					info.addAction((AccessibilityNodeInfo.AccessibilityAction) AccessibilityActions.scrollBackwardAction.action);
				}

				if (nsvHost.getScrollY() < scrollRange) {
					info.addAction((AccessibilityNodeInfo.AccessibilityAction) AccessibilityActions.scrollDownAction.action);
					info.addAction((AccessibilityNodeInfo.AccessibilityAction) AccessibilityActions.scrollForwardAction.action);
				}
			}
		}

	}

	@Override
	public final boolean performAccessibilityAction(View host, int action, Bundle args) {
		if (super.performAccessibilityAction(host, action, args)) {
			return true;
		} else {
			NestedScrollView nsvHost = (NestedScrollView) host;
			if (nsvHost.isEnabled()) {
				int viewportHeight = nsvHost.getHeight();
				Rect globalRect = new Rect();
				// The on-screen visible height replaces the layout height only when the view has
				// no transform and part of it is visible; otherwise the full height is kept.
				if (nsvHost.getMatrix().isIdentity() && nsvHost.getGlobalVisibleRect(globalRect)) {
					viewportHeight = globalRect.height();
				}
				
				int newTarget;
				int scrollAmount;
				switch (action) {
				case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
				case android.R.id.accessibilityActionScrollDown: {
					scrollAmount = viewportHeight - nsvHost.getPaddingBottom() - nsvHost.getPaddingTop();
					// Example: height 1000, padding 50 top and 50 bottom, scrollY 1500, range
					// 2000: the step is 900 and the target is min(2400, 2000) = 2000, so the view
					// scrolls 500.
					newTarget = Math.min(nsvHost.getScrollY() + scrollAmount, nsvHost.getScrollRange());
					// Already at the end, nothing moves and false is returned.
					if (newTarget != nsvHost.getScrollY()) {
						// The X delta brings horizontal scroll back to 0 while Y moves to the
						// target.
						nsvHost.smoothScrollByDelta(0 - nsvHost.getScrollX(), newTarget - nsvHost.getScrollY(), true);
						return true;
					}
					return false;
				}
				case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
				case android.R.id.accessibilityActionScrollUp: {
					scrollAmount = viewportHeight - nsvHost.getPaddingBottom() - nsvHost.getPaddingTop();
					// Clamped at 0, so paging up stops at the top.
					newTarget = Math.max(nsvHost.getScrollY() - scrollAmount, 0);
					if (newTarget != nsvHost.getScrollY()) {
						nsvHost.smoothScrollByDelta(0 - nsvHost.getScrollX(), newTarget - nsvHost.getScrollY(), true);
						return true;
					}
					return false;
				}
				default:
					return false;
				}
			} else {
				return false;
			}
		}
	}
}
