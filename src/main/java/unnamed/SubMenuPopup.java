/*
 * A menu popup helper with two modes chosen by the constructor: mode 0 for a submenu and mode 1
 * for the overflow menu. Each mode clears its own reference in the presenter when dismissed. Mode
 * 1 also closes the presenter's menu.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

public final class SubMenuPopup extends MenuPopupHelper {
    public final int mode;
    public final OverflowMenuPresenter parentHelper;

    @Override
    public final void dismissPopup() {
        switch(mode){
            case 0: {
                this.parentHelper.subMenuPopup = null;
                super.dismissPopup();
                return;
            }
            default: {
                MenuBuilder menu = this.parentHelper.menu;
                if(menu != null) {
                    menu.close(true);
                }

                this.parentHelper.overflowPopup = null;
                super.dismissPopup();
            }
        }
    }

    public SubMenuPopup(OverflowMenuPresenter presenter, Context context, MenuItemView subMenu, View anchor) {
        super(context, subMenu, anchor, false, 2130968610, 0);
        mode = 0;
        this.parentHelper = presenter;
        int flags = subMenu.item.flags;
        // When bit 32 of the item flags is clear, the anchor moves to the overflow button, or to
        // the menu view when there is no button. Flags 0x22 keep the passed anchor; flags 0x02
        // re-anchor.
        if((flags & 32) != 32) {
            View overflowButton = presenter.overflowButton;
            anchor = overflowButton == null ? (View)presenter.menuView : overflowButton;
            this.anchorView = anchor;
        }

        DelegatingHolder holder = presenter.itemClickHandler;
        // The handler goes both into presenterCallback and onto any popup already built, so both
        // paths report to the presenter.
        this.presenterCallback = holder;
        PopupCallback callback = this.popup;
        if(callback != null) {
            callback.setCallback(holder);
        }

    }

    public SubMenuPopup(OverflowMenuPresenter presenter, Context context, MenuBuilder menu, View anchor) {
        super(context, menu, anchor, true, 2130968610, 0);
        mode = 1;
        this.parentHelper = presenter;
        // Aligns the overflow popup to the end edge of its anchor.
        this.gravity = Gravity.END;
        DelegatingHolder holder = presenter.itemClickHandler;
        this.presenterCallback = holder;
        PopupCallback callback = this.popup;
        if(callback != null) {
            callback.setCallback(holder);
        }

    }
}
