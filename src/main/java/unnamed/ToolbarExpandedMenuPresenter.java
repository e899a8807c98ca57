/*
 * Lets a Toolbar show one menu item's action view expanded in place of its usual children.
 * expandItemActionView puts field k and the item's action view into the toolbar. It then moves
 * every other child except b into the toolbar's H list and marks the item expanded.
 * collapseItemActionView reverses this and restores the saved children. Before taking a new menu,
 * initForMenu collapses the item expanded in the old one. updateMenuView collapses the expanded
 * item once the current menu no longer contains it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public final class ToolbarExpandedMenuPresenter implements PopupCallback {
    public final Toolbar toolbar;
    public MenuBuilder menu;
    public MenuItemData expandedItem;

    public ToolbarExpandedMenuPresenter(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final void initForMenu(Context context, MenuBuilder menu) {
        // Collapses against the old menu before replacing it, so no expanded action view stays
        // attached.
        MenuBuilder menuBuilder = this.menu;
        if (menuBuilder != null) {
            MenuItemData menuItemData = this.expandedItem;
            if (menuItemData != null) {
                menuBuilder.collapseItemActionView(menuItemData);
            }
        }
        this.menu = menu;
    }

    @Override
    public final void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    @Override
    public final void updateMenuView() {
        // Keeps the expansion only if the same item object is still in the menu. Otherwise,
        // including when no menu is set, it collapses the item.
        if (this.expandedItem != null) {
            MenuBuilder menu = this.menu;
            if (menu != null) {
                int size = menu.items.size();
                for (int i = 0; i < size; i++) {
                    if (this.menu.getItem(i) == this.expandedItem) {
                        return;
                    }
                }
            }
            collapseItemActionView(this.expandedItem);
        }
    }

    @Override
    public final boolean onSubMenuSelected(MenuItemView menuItemView) {
        return false;
    }

    @Override
    public final boolean expandItemActionView(MenuItemData menuItemData) {
        Toolbar toolbar = this.toolbar;
        toolbar.c();
        ViewParent parent = toolbar.k.getParent();
        // A view can have only one parent, so k is detached from any other ViewGroup before
        // addView.
        if (parent != toolbar) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(toolbar.k);
            }
            toolbar.addView(toolbar.k);
        }
        toolbar.l = menuItemData.getActionView();
        this.expandedItem = menuItemData;
        ViewParent actionViewParent = toolbar.l.getParent();
        if (actionViewParent != toolbar) {
            if (actionViewParent instanceof ViewGroup) {
                ((ViewGroup) actionViewParent).removeView(toolbar.l);
            }
            ToolbarLayoutParams layoutParams = Toolbar.h();
            // Keeps the toolbar's vertical gravity bits (112 is Gravity.VERTICAL_GRAVITY_MASK) and
            // adds Gravity.START (8388611). viewType 2 marks the action view, so the sweep below
            // keeps it.
            layoutParams.gravity = (toolbar.q & 112) | 8388611;
            layoutParams.viewType = 2;
            toolbar.l.setLayoutParams(layoutParams);
            toolbar.addView(toolbar.l);
        }
        // Walks backward so removeViewAt does not shift indices still to visit. Children with
        // viewType 2 and b stay, and the rest go into H, last child first.
        for (int i = toolbar.getChildCount() - 1; i >= 0; i--) {
            View child = toolbar.getChildAt(i);
            if (((ToolbarLayoutParams) child.getLayoutParams()).viewType != 2 && child != toolbar.b) {
                toolbar.removeViewAt(i);
                toolbar.H.add(child);
            }
        }
        toolbar.requestLayout();
        menuItemData.expanded = true;
        menuItemData.owner.onItemsChanged(false);
        View view = toolbar.l;
        if (view instanceof CollapsibleActionView) {
            ((CollapsibleActionView) view).onActionViewExpanded();
        }
        toolbar.t();
        return true;
    }

    @Override
    public final boolean collapseItemActionView(MenuItemData menuItemData) {
        Toolbar toolbar = this.toolbar;
        View view = toolbar.l;
        if (view instanceof CollapsibleActionView) {
            ((CollapsibleActionView) view).onActionViewCollapsed();
        }
        // Removes the action view and k, and clears l so the toolbar drops its reference to the
        // action view.
        toolbar.removeView(toolbar.l);
        toolbar.removeView(toolbar.k);
        toolbar.l = null;
        ArrayList hiddenViews = toolbar.H;
        // Re-adds from the end of H, undoing the backward removal, so the saved children regain
        // their relative order.
        for (int size = hiddenViews.size() - 1; size >= 0; size--) {
            toolbar.addView((View) hiddenViews.get(size));
        }
        hiddenViews.clear();
        this.expandedItem = null;
        toolbar.requestLayout();
        menuItemData.expanded = false;
        menuItemData.owner.onItemsChanged(false);
        toolbar.t();
        return true;
    }

    @Override
    public final boolean flagActionItems() {
        return false;
    }
}
