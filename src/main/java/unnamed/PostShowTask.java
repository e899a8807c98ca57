/*
 * Runs a deferred step on a popup's list, chosen by mode: 0 hides the list selection and relayouts
 * the list, while any other mode may switch the popup's input-method mode.
 */
package unnamed;

import android.widget.PopupWindow;

import java.util.WeakHashMap;

public final class PostShowTask implements Runnable {
    public final int mode;
    public final BasePopupWindow owner;

    public PostShowTask(BasePopupWindow popupWindow, int mode) {
        this.mode = mode;
        this.owner = popupWindow;
    }

    @Override
    public final void run() {
        BasePopupWindow window = this.owner;
        switch (this.mode) {
            case 0: {
                MenuPopup popup = window.listView;
                if (popup != null) {
                    popup.setListSelectionHidden(true);
                    popup.requestLayout();
                }
                break;
            }
            default: {
                MenuPopup popup = window.listView;
                if (popup != null) {
                    WeakHashMap viewStates = ViewAttributeUtils.viewStates;
                    // Acts only once the list is laid out and holds more items than child views,
                    // meaning some items are not on screen.
                    if (ViewStateUtils.isLaidOut(popup) && window.listView.getCount() > window.listView.getChildCount()) {
                        int childCount = window.listView.getChildCount();
                        int limit = window.visibleLimit;
                        // With at most visibleLimit children, the popup is set to not need the
                        // input method, and then updatePopup is called.
                        if (childCount <= limit) {
                            window.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                            window.updatePopup();
                        }
                    }
                }
                break;
            }
        }
    }
}
