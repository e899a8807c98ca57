/*
 * Lays out an action-bar menu. It decides which visible MenuBuilder items appear as buttons in an
 * ActionMenuView and which go to an overflow popup. initForMenu must run first: it stores the menu
 * and popup context, sets the action-item limit from the screen size, and sets a width budget of
 * half the display width minus the overflow button. updateMenuView marks each item as a button or
 * not. refreshMenuItems brings child views and the overflow button in line with those marks.
 * showOverflowMenu and onSubMenuSelected open SubMenuPopup instances, which hideOverflowMenu and
 * onCloseMenu dismiss.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;

import java.util.ArrayList;

public final class OverflowMenuPresenter
  implements PopupCallback
{
  public Context popupContext;
  public MenuBuilder menu;
  public ItemListener callback;
  public MenuContainer menuView;
  public OverflowButton overflowButton;
  public Drawable pendingIcon;
  /**
   * When set, pendingIcon goes onto the overflow button the first time initForMenu creates it, and
   * both fields are then cleared.
   */
  public boolean hasPendingIcon;
  /**
   * Whether a slot and width are kept for the overflow button. initForMenu turns it on unless
   * overflowReservedSet shows it was already chosen.
   */
  public boolean reserveOverflow;
  public boolean overflowReservedSet;
  public int maxWidth;
  /**
   * Width budget used by updateMenuView: maxWidth minus the measured overflow button when overflow
   * is reserved.
   */
  public int availableWidth;
  /**
   * Between 2 and 5, chosen by initForMenu from the screen configuration.
   */
  public int maxActionItems;
  /**
   * When set, an item with an expanded action view sets the slot count to zero during
   * updateMenuView.
   */
  public boolean limitActionItems;
  public SubMenuPopup overflowPopup;
  public SubMenuPopup subMenuPopup;
  /**
   * Non-null while a posted DeferredAction that opens the overflow has not yet run.
   * showOverflowMenu refuses to post a second one, and hideOverflowMenu cancels it.
   */
  public DeferredAction openOverflowRunnable;
  public ItemPopupCallback popupCallback;
  public final Context context;
  public final LayoutInflater inflater;
  public final int menuLayoutId;
  public final int itemLayoutId;
  /**
   * updateMenuView clears this on each pass and uses it as a per-group map: true while a group has
   * an item shown as a button.
   */
  public final SparseBooleanArray openSubMenuIds;
  public final DelegatingHolder itemClickHandler;
  
  public OverflowMenuPresenter(Context context)
  {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.menuLayoutId = 2131492867;
    this.itemLayoutId = 2131492866;
    this.openSubMenuIds = new SparseBooleanArray();
    this.itemClickHandler = new DelegatingHolder(1, this);
  }
  
  @Override
  public final void onCloseMenu(MenuBuilder menu, boolean allowed)
  {
    // Dismisses the overflow popup, or cancels its pending open, and any open submenu popup before
    // the close is passed to the callback.
    hideOverflowMenu();
    SubMenuPopup popupHelper = subMenuPopup;
    if ((popupHelper != null) && (popupHelper.isShowing())) {
      popupHelper.menuPopup.dismiss();
    }
    ItemListener callback = this.callback;
    if (callback != null) {
      callback.onCloseMenu(menu, allowed);
    }
  }
  
  /**
   * Returns the view for an item in the action row. An item with its own non-collapsible action
   * view uses that view. Otherwise an ItemView is taken from convertView or inflated from
   * itemLayoutId, then bound to the item. A single ItemPopupCallback is created lazily and shared
   * by all item views.
   */
  public final View getItemView(MenuItemData item, View convertView, ViewGroup parent)
  {
    View actionView = item.getActionView();
    int visibility = View.VISIBLE;
    if ((actionView == null) || (item.hasCollapsibleActionView()))
    {
      ItemView itemView;
      if ((convertView instanceof ItemView))
      {
        itemView = (ItemView)convertView;
      } else {
        itemView = (ItemView)inflater.inflate(itemLayoutId, parent, false);
      }
      itemView.initialize(item);
      ActionMenuView invoker = (ActionMenuView)menuView;
      ActionMenuItemView actionItemView = (ActionMenuItemView)itemView;
      actionItemView.setItemInvoker(invoker);
      if (popupCallback == null) {
        popupCallback = new ItemPopupCallback(this);
      }
      actionItemView.setPopupCallback(popupCallback);
      actionView = (View)itemView;
    }
    // An item whose action view is expanded takes no space in the row.
    if (item.actionViewExpanded) {
      visibility = View.GONE;
    }
    actionView.setVisibility(visibility);
    ActionMenuView menuGroup = (ActionMenuView)parent;
    ViewGroup.LayoutParams layoutParams = actionView.getLayoutParams();
    // Throws NullPointerException when parent is null, before any layout params change.
    menuGroup.getClass();
    // Views that already carry MenuLayoutParams keep them; all others get params from
    // ActionMenuView.j.
    if (!(layoutParams instanceof MenuLayoutParams)) {
      actionView.setLayoutParams(ActionMenuView.j(layoutParams));
    }
    return actionView;
  }
  
  /**
   * Opens a popup for a submenu, anchored at the action-row view of its top-level item. Returns
   * false and does nothing when the submenu has no visible items, when that item has no view in
   * the row, or when the popup has no anchor.
   */
  @Override
  public final boolean onSubMenuSelected(MenuItemView subMenu)
  {
    if (!subMenu.hasVisibleItems()) {
      return false;
    }
    // walk up to the submenu that hangs directly off this menu
    MenuItemView currentItem = subMenu;
    // Example: for a submenu two levels deep, one step moves to its parent submenu, whose
    // parentMenu is this menu, so currentItem.item is the entry shown in the row.
    for (MenuBuilder parentMenu = currentItem.parentMenu; parentMenu != menu; parentMenu = currentItem.parentMenu) {
      currentItem = (MenuItemView)parentMenu;
    }
    MenuItemData menuItem = currentItem.item;
    ViewGroup parentGroup = (ViewGroup)menuView;
    View actionView = null;
    if (parentGroup != null)
    {
      int childCount = parentGroup.getChildCount();
      // Matching is by item identity, so only an item currently shown as a button can anchor the
      // popup.
      for (int i = 0; i < childCount; i++)
      {
        View child = parentGroup.getChildAt(i);
        if (((child instanceof ItemView)) && (((ItemView)child).getItemData() == menuItem))
        {
          actionView = child;
          break;
        }
      }
    }
    if (actionView == null) {
      return false;
    }
    int size = subMenu.items.size();
    int iconCount = 0;
    boolean hasIcon;
    // hasIcon becomes true at the first visible item that has an icon. If there is none, the loop
    // ends with it false after the last item.
    for (;;)
    {
      hasIcon = false;
      if (iconCount >= size) {
        break;
      }
      MenuItem subItem = subMenu.getItem(iconCount);
      if ((subItem.isVisible()) && (subItem.getIcon() != null))
      {
        hasIcon = true;
        break;
      }
      iconCount++;
    }
    SubMenuPopup popup = new SubMenuPopup(this, popupContext, subMenu, actionView);
    // The new popup replaces subMenuPopup, so a later onCloseMenu dismisses this one.
    subMenuPopup = popup;
    popup.forceShowIcon = hasIcon;
    MenuPopup listPopup = popup.menuPopup;
    if (listPopup != null) {
      listPopup.setForceShowIcon(hasIcon);
    }
    PopupHelper popupHelper = subMenuPopup;
    if (!popupHelper.isShowing()) {
      if (popupHelper.anchorView == null)
      {
        Errors.illegalStateMessage("MenuPopupHelper cannot be used without an anchor");
        return false;
      }
      popupHelper.showPopup(0, 0, false, false);
    }
    
    ItemListener callback = this.callback;
    if (callback != null) {
      callback.onOpenSubMenu(subMenu);
    }
    return true;
  }
  
  @Override
  public final boolean updateMenuView()
  {
		        // Works in two passes over the visible items. The first pass counts items with the
		        // always bit (2) and the if-room bit (1) and notes whether any item has neither.
		        // The second pass marks always items as buttons and admits if-room items while
		        // slots and width last. Always returns true.
		        ArrayList menuItems;
		        int itemCount;
		        if (menu != null)
		        {
		            menuItems = menu.getVisibleItems();
		            itemCount = menuItems.size();
		          } else {
		            itemCount = 0;
		            menuItems = null;
		          }
		        int remainingSlots = maxActionItems;
		        int availWidth = availableWidth;
		        int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		        
		        ViewGroup root = (ViewGroup)menuView;
		        int alwaysItemCount = 0;
		        int ifRoomItemCount = 0;
		        
		        boolean nonActionItems = false;
		        for (int i = 0; i < itemCount; i++)
		        {
		          MenuItemData menuItem = (MenuItemData)menuItems.get(i);
		          int flags = menuItem.showAsAction;
		          // The always bit is tested first, so an item with both bits counts as always.
		          if ((flags & 2) == 2) {
		            alwaysItemCount++;
		          } else if ((flags & 1) == 1) {
		            ifRoomItemCount++;
		          } else {
		            nonActionItems = true;
		          }
		          if ((limitActionItems) && (menuItem.actionViewExpanded)) {
		            remainingSlots = 0;
		          }
		        }
		        // keep a slot for the overflow button when not everything fits
		        if ((reserveOverflow) && ((nonActionItems) || (ifRoomItemCount + alwaysItemCount > remainingSlots))) {
		          remainingSlots--;
		        }
		        // Always items take slots unconditionally, so the count can go negative. Example:
		        // limit 3, overflow reserved, 4 always items gives 3-1-4 = -2. No if-room item
		        // then gets a slot unless its group already shows one.
		        remainingSlots -= alwaysItemCount;
		        
		        SparseBooleanArray groupState = openSubMenuIds;
		        groupState.clear();
		        
		        int cellWidth = 0;
		        for (int i = 0; i < itemCount; i++)
		        {
		          MenuItemData menuItem = (MenuItemData)menuItems.get(i);
		          int flags = menuItem.showAsAction;
		          boolean showAsAction = (flags & 2) == 2;
		          int groupId = menuItem.groupId;
		          if (showAsAction)
		          {
		            int w;
		            // Always items are measured and charged against the width budget but never
		            // refused, even when availWidth drops below zero.
		            View itemView = getItemView(menuItem, null, root);
		            itemView.measure(unspecifiedSpec, unspecifiedSpec);
		            w = itemView.getMeasuredWidth();
		            
		            availWidth -= w;
		            // cellWidth keeps the width of the first measured item and acts as the
		            // overshoot allowance for if-room items.
		            if (cellWidth == 0) {
		              cellWidth = w;
		            }
		            if (groupId != 0) {
		              groupState.put(groupId, true);
		            }
		            menuItem.setActionButton(true);
		          }
		          else if ((flags & 1) == 1)
		          {
		            boolean available = groupState.get(groupId);
		            
		            // An if-room item may become a button when a slot is left or its group already
		            // has one, and some width remains.
		            boolean allowAction = ((remainingSlots > 0) || (available)) && (availWidth > 0);
		            if (allowAction)
		            {
		              int w;
		              View itemView = getItemView(menuItem, null, root);
		              itemView.measure(unspecifiedSpec, unspecifiedSpec);
		              w = itemView.getMeasuredWidth();
		              
		              availWidth -= w;
		              if (cellWidth == 0) {
		                cellWidth = w;
		              }
		              // The width stays deducted even if the item is then refused. Example:
		              // availWidth 100 and cellWidth 80, an item 150 wide leaves -50, and -50+80 >
		              // 0 keeps it.
		              allowAction &= availWidth + cellWidth > 0;
		            }
		            if ((allowAction) && (groupId != 0))
		            {
		              groupState.put(groupId, true);
		            }
		            else if (available)
		            {
		              // the group no longer fits: move its earlier items to the overflow
		              groupState.put(groupId, false);
		              // Earlier items of the same group lose their button status, and each one
		              // whose stateFlags has bit 0x20 set gives its slot back.
		              for (int j = 0; j < i; j++)
		              {
		                MenuItemData other = (MenuItemData)menuItems.get(j);
		                if (other.groupId == groupId)
		                {
		                  if ((other.stateFlags & 0x20) == 32) {
		                    remainingSlots++;
		                  }
		                  other.setActionButton(false);
		                }
		              }
		            }
		            if (allowAction) {
		              remainingSlots--;
		            }
		            menuItem.setActionButton(allowAction);
		          }
		          else
		          {
		            // Items with neither bit never become buttons.
		            menuItem.setActionButton(false);
		          }
		        }
		        return true;
		      }
      
  @Override
  public final boolean shouldIncludeItem(MenuItemData item)
  {
    return false;
  }
  
  /**
   * A pending posted open is cancelled first, and the method reports true without touching any
   * popup. Otherwise it dismisses the overflow popup if it is showing. It returns true whenever
   * either exists, even a popup that is not showing.
   */
  public final boolean hideOverflowMenu()
  {
    DeferredAction deferred = openOverflowRunnable;
    if ((deferred != null) && (menuView != null))
    {
      ((View)menuView).removeCallbacks(deferred);
      openOverflowRunnable = null;
      return true;
    }
    PopupHelper popup = overflowPopup;
    if (popup != null)
    {
      if (popup.isShowing()) {
        popup.menuPopup.dismiss();
      }
      return true;
    }
    return false;
  }
  
  @Override
  public final boolean expandItemActionView(MenuItemData item)
  {
    return false;
  }
  
  /**
   * Brings the children of the menu view in line with the menu. Items whose stateFlags has bit
   * 0x20 take child positions 0, 1, ... in menu order, reusing the view already there when
   * possible. Any remaining child other than the overflow button is removed. The overflow button
   * is then added or removed, and ActionMenuView is told whether overflow is reserved.
   */
  @Override
  public final void refreshMenuItems()
  {
    ViewGroup menuContainer = (ViewGroup)menuView;
    ArrayList visibleItems = null;
    if (menuContainer != null)
    {
      MenuBuilder menuBuilder = menu;
      int actionIndex;
      if (menuBuilder != null)
      {
        menuBuilder.flagActionItems();
        ArrayList items = menu.getVisibleItems();
        int itemCount = items.size();
        actionIndex = 0;
        for (int i = 0; i < itemCount; i++)
        {
          MenuItemData item = (MenuItemData)items.get(i);
          if ((item.stateFlags & 0x20) == 32)
          {
            View child = menuContainer.getChildAt(actionIndex);
            
            MenuItemData menuItem;
            if ((child instanceof ItemView)) {
              menuItem = ((ItemView)child).getItemData();
            } else {
              menuItem = null;
            }
            View itemView = getItemView(item, child, menuContainer);
            // A view rebound to a different item is reset, so pressed state and drawable
            // animations left from the old item do not show.
            if (item != menuItem)
            {
              itemView.setPressed(false);
              itemView.jumpDrawablesToCurrentState();
            }
            if (itemView != child)
            {
              // A view must leave its old parent before addView, which throws
              // IllegalStateException otherwise.
              ViewGroup parent = (ViewGroup)itemView.getParent();
              if (parent != null) {
                parent.removeView(itemView);
              }
              ((ViewGroup)menuView).addView(itemView, actionIndex);
            }
            actionIndex++;
          }
        }
      }
      else
      {
        actionIndex = 0;
      }
      // Only the overflow button makes the index advance, so it survives while every other extra
      // child is removed.
      while (actionIndex < menuContainer.getChildCount()) {
        if (menuContainer.getChildAt(actionIndex) == overflowButton) {
          actionIndex++;
        } else {
          menuContainer.removeViewAt(actionIndex);
        }
      }
    }
        ((View)menuView).requestLayout();
        MenuBuilder menuBuilder = menu;
        if (menuBuilder != null)
        {
          menuBuilder.flagActionItems();
          ArrayList menuItems = menuBuilder.actionItems;
          int actionItemTotal = menuItems.size();
          for (int i = 0; i < actionItemTotal; i++)
          {
            MenuItemData item = (MenuItemData)menuItems.get(i);
            ItemActionProvider actionProvider = item.actionProvider;
          }
        }
        MenuBuilder nonActionSource = menu;
        if (nonActionSource != null)
        {
          nonActionSource.flagActionItems();
          visibleItems = nonActionSource.nonActionItems;
        }
        boolean hasOverflow;
        if ((reserveOverflow) && (visibleItems != null))
        {
          int size = visibleItems.size();
          // With exactly one non-action item, overflow is needed only when that item's action view
          // is not expanded. Example: 0 items gives no button, 1 expanded item gives none, 2 items
          // give one.
          if (size == 1)
          {
            hasOverflow = !((MenuItemData)visibleItems.get(0)).actionViewExpanded;
          }
          else
          {
            hasOverflow = size > 0;
          }
        }
        else {
          hasOverflow = false;
        }
        if (hasOverflow)
        {
          if (overflowButton == null) {
            overflowButton = new OverflowButton(this, context);
          }
          ViewGroup parent = (ViewGroup)overflowButton.getParent();
          // The button is re-parented only when it is not already in menuView, so repeated
          // refreshes keep a single copy.
          if (parent != menuView)
          {
            if (parent != null) {
              parent.removeView(overflowButton);
            }
            ActionMenuView menuViewHost = (ActionMenuView)menuView;
            OverflowButton addedButton = overflowButton;
            menuViewHost.getClass();
            MenuLayoutParams layoutParams = ActionMenuView.i();
            layoutParams.isOverflowButton = true;
            menuViewHost.addView(addedButton, layoutParams);
          }
        }
        else if (overflowButton != null)
        {
          ViewParent oldParent = overflowButton.getParent();
          if (oldParent == menuView) {
            ((ViewGroup)menuView).removeView(overflowButton);
          }
        }
        ActionMenuView actionMenuView = (ActionMenuView)menuView;
        actionMenuView.setOverflowReserved(reserveOverflow);
      }
      
  public final boolean isOverflowMenuShowing()
  {
    PopupHelper popupHelper = overflowPopup;
    return (popupHelper != null) && (popupHelper.isShowing());
  }
  
  @Override
  public final void initForMenu(Context context, MenuBuilder menu)
  {
    popupContext = context;
    LayoutInflater.from(context);
    this.menu = menu;
    Resources res = context.getResources();
    // A choice already recorded through overflowReservedSet is kept; otherwise overflow is
    // reserved.
    if (!overflowReservedSet) {
      reserveOverflow = true;
    }
    int widthLimit = context.getResources().getDisplayMetrics().widthPixels;
    // Example: a display 1080 pixels wide gives maxWidth 540.
    maxWidth = (widthLimit / 2);
    
    // number of action items depends on the screen size
    Configuration config = context.getResources().getConfiguration();
    int widthDp = config.screenWidthDp;
    int heightDp = config.screenHeightDp;
    int maxActions;
    // Example traces: width 320 dp gives 2; width 400 by height 700 gives 3; width 550 gives 4; a
    // smallest width or width above 600 gives 5.
    if ((config.smallestScreenWidthDp <= 600) && (widthDp <= 600) && ((widthDp <= 960) || (heightDp <= 720)) && ((widthDp <= 720) || (heightDp <= 960)))
    {
      if ((widthDp < 500) && ((widthDp <= 640) || (heightDp <= 480)) && ((widthDp <= 480) || (heightDp <= 640))) {
        if (widthDp >= 360) {
          maxActions = 3;
        } else {
          maxActions = 2;
        }
      } else {
        maxActions = 4;
      }
    } else {
      maxActions = 5;
    }
    maxActionItems = maxActions;
    int availableWidth = maxWidth;
    if (reserveOverflow)
    {
      // The button is created and measured only once, so its width can be reserved; later calls
      // reuse that measurement.
      if (overflowButton == null)
      {
        OverflowButton createdButton = overflowButton = new OverflowButton(this, this.context);
        if (hasPendingIcon)
        {
          createdButton.setImageDrawable(pendingIcon);
          pendingIcon = null;
          hasPendingIcon = false;
        }
        int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        overflowButton.measure(unspecifiedSpec, unspecifiedSpec);
      }
      availableWidth -= overflowButton.getMeasuredWidth();
    }
    else
    {
      // Without a reserved overflow the button is dropped, and the whole half width becomes the
      // budget.
      overflowButton = null;
    }
    this.availableWidth = availableWidth;
    float density = res.getDisplayMetrics().density;
  }
  
  /**
   * Opening is deferred. A DeferredAction carrying the new popup is posted to the menu view and
   * kept in openOverflowRunnable, so a second call before it runs returns false.
   */
  public final boolean showOverflowMenu()
  {
    if ((!reserveOverflow) || (isOverflowMenuShowing()) || (menu == null) || (menuView == null) || (openOverflowRunnable != null)) {
      return false;
    }
    menu.flagActionItems();
    // No popup opens when every visible item is already a button.
    if (menu.nonActionItems.isEmpty()) {
      return false;
    }
    SubMenuPopup popup = new SubMenuPopup(this, popupContext, menu, overflowButton);
    DeferredAction deferredAction = new DeferredAction(0, this, popup);
    openOverflowRunnable = deferredAction;
    ((View)menuView).post(deferredAction);
    return true;
  }
  
  @Override
  public final void setCallback(ItemListener callback)
  {
    throw null;
  }
}
