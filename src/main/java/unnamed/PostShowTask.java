package unnamed;

import java.util.WeakHashMap;

/**
 * Mode 0 hides the list selection and relayouts the list. Every other mode may change the popup's
 * input method mode.
 */
public final class PostShowTask implements Runnable {
    public final int mode;
    public final BasePopupWindow owner;

    public PostShowTask(BasePopupWindow popupWindow, int mode) {
        this.mode = mode;
        this.owner = popupWindow;
    }

    @Override
    public final void run() {
        int m = this.mode;
        BasePopupWindow o = this.owner;
        switch (m) {
            case 0: {
                MenuPopup popup = o.listView;
                if (popup != null) {
                    popup.setListSelectionHidden(true);
                    popup.requestLayout();
                }
                break;
            }
            default: {
                MenuPopup popup = o.listView;
                if (popup != null) {
                    WeakHashMap viewStates = ViewAttributeUtils.viewStates;
                    // Acts only after layout, and only when the list holds more items than it
                    // shows and the shown count is within visibleLimit.
                    if (ViewStateUtils.isLaidOut(popup) && o.listView.getCount() > o.listView.getChildCount()) {
                        int childCount = o.listView.getChildCount();
                        int i = o.visibleLimit;
                        if (childCount <= i) {
                            // 2 is PopupWindow.INPUT_METHOD_NOT_NEEDED.
                            o.popupWindow.setInputMethodMode(2);
                            o.updatePopup();
                        }
                    }
                }
                break;
            }
        }
    }
}
