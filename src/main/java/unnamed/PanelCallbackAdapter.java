/*
 * Adapts window menu and inset events for an app compat host, where mode 2 gives action-menu
 * behaviour and other modes give panel behaviour. Menu close events find the host panel that owns
 * the root menu and close it, and menu open events are forwarded to the window callback.
 * onApplyInsets keeps the action mode view's margins in step with the system insets, creates or
 * resizes a status guard view in the sub decor, and may zero the top inset before passing the
 * insets on to the view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Method;

public final class PanelCallbackAdapter implements InsetsListener, DecorListener, ItemListener {
    public final BackCallback host;
    /**
     * 2 selects the action menu branch in both menu callbacks; any other value takes the panel
     * branch.
     */
    public final int mode;

    public PanelCallbackAdapter(BackCallback host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onItemChanged(MenuBuilder menu, boolean allMenusAreClosing) {
        switch (this.mode) {
            case 2:
                host.closeActionMenu(menu);
                break;
            default:
                MenuBuilder rootMenu = menu.getRootMenu();
                boolean isSubMenu = rootMenu != menu;
                // panelMenu is the root menu in both cases, since a menu that is not a submenu is
                // its own root.
                MenuBuilder panelMenu = isSubMenu ? rootMenu : menu;

                PanelState panel = null;
                PanelState[] panels = host.panels;
                // A null panel array, or no panel holding panelMenu, leaves the event unhandled.
                if (panels != null) {
                    for (PanelState p : panels) {
                        if (p != null && p.menu == panelMenu) {
                            panel = p;
                            break;
                        }
                    }
                }

                if (panel != null) {
                    // For a submenu, the host hears onPanelClosed with the root menu, and then the
                    // panel closes with true regardless of allMenusAreClosing.
                    if (isSubMenu) {
                        host.onPanelClosed(panel.featureId, panel, rootMenu);
                        host.closePanel(panel, true);
                    } else {
                        host.closePanel(panel, allMenusAreClosing);
                    }
                }
                break;
        }
    }

    @Override
    public boolean canHandleItem(MenuBuilder openedMenu) {
        // Both branches return true; the default branch notifies the window only for a root menu,
        // with an action bar, on a host not destroyed.
        switch (this.mode) {
            case 2:
                Window.Callback windowCallback = host.window.getCallback();
                if (windowCallback != null) {
                    windowCallback.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, openedMenu);
                }
                return true;
            default:
                if (openedMenu == openedMenu.getRootMenu() && host.hasActionBar) {
                    Window.Callback callback = host.window.getCallback();
                    if (callback != null && !host.destroyed) {
                        callback.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, openedMenu);
                    }
                }
                return true;
        }
    }

    @Override
    public WindowInsetsData onApplyInsets(View view, WindowInsetsData windowInsets) {
        // topInset keeps the incoming top and overlayTop is the top to pass on; they are compared
        // at the end to decide whether to rebuild the insets.
        int topInset = windowInsets.getTop();
        Context ctx = host.context;
        int overlayTop = windowInsets.getTop();

        // Set to 1 whenever a status guard exists while the action mode view is shown; it then
        // decides the guard's visibility.
        int topInsetActual = 0;
        if (host.actionModeView != null
                && host.actionModeView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) host.actionModeView.getLayoutParams();
            boolean changed = false;

            if (host.actionModeView.isShown()) {
                // Both rects are allocated together on first use and reused on later calls.
                if (host.insetsRect == null) {
                    host.insetsRect = new Rect();
                    host.localRect = new Rect();
                }
                Rect tempRect = host.insetsRect;
                Rect overlayRect = host.localRect;
                tempRect.set(windowInsets.getLeft(), windowInsets.getTop(), windowInsets.getRight(), windowInsets.getBottom());

                // computeFitSystemWindows via reflection, when available
                try {
                    Method m = ViewReflection.fitSystemWindowsMethod;
                    // If the method is absent or the call fails, tempRect keeps the raw system
                    // insets.
                    if (m != null) m.invoke(host.subDecor, tempRect, overlayRect);
                } catch (Exception e) {
                    android.util.Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e);
                }

                int insetTop = tempRect.top;
                int insetLeft = tempRect.left;
                int insetRight = tempRect.right;

                WindowInsetsData rootInsets = InsetsLookup.getRootInsets(host.subDecor);
                int rootInsetLeft = rootInsets == null ? 0 : rootInsets.getLeft();
                int rootInsetRight = rootInsets == null ? 0 : rootInsets.getRight();

                // Margins are written only when they differ, and changed defers a single
                // setLayoutParams call to the end.
                if (lp.topMargin != insetTop || lp.leftMargin != insetLeft || lp.rightMargin != insetRight) {
                    lp.topMargin = insetTop;
                    lp.leftMargin = insetLeft;
                    lp.rightMargin = insetRight;
                    changed = true;
                }

                // The guard is created hidden on the first positive top inset, as tall as the new
                // top margin and inset sideways by the root insets; index -1 appends it to the sub
                // decor.
                if (insetTop > 0 && host.statusGuard == null) {
                    host.statusGuard = new View(ctx);
                    host.statusGuard.setVisibility(View.GONE);
                    FrameLayout.LayoutParams statusLp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, lp.topMargin, Gravity.TOP | Gravity.LEFT);
                    statusLp.leftMargin = rootInsetLeft;
                    statusLp.rightMargin = rootInsetRight;
                    host.subDecor.addView(host.statusGuard, -1, statusLp);
                } else if (host.statusGuard != null) {
                    ViewGroup.MarginLayoutParams statusLp = (ViewGroup.MarginLayoutParams) host.statusGuard.getLayoutParams();
                    if (statusLp.height != lp.topMargin
                            || statusLp.leftMargin != rootInsetLeft
                            || statusLp.rightMargin != rootInsetRight) {
                        statusLp.height = lp.topMargin;
                        statusLp.leftMargin = rootInsetLeft;
                        statusLp.rightMargin = rootInsetRight;
                        host.statusGuard.setLayoutParams(statusLp);
                    }
                }

                if (host.statusGuard != null) {
                    topInsetActual = 1;
                    // The colour is chosen only while the guard is not visible. The light status bar
                    // flag of the system UI visibility picks between the two colours.
                    if (host.statusGuard.getVisibility() != View.VISIBLE) {
                        View statusView = host.statusGuard;
                        int vis = ViewFlags.getSystemUiVisibility(statusView);
                        statusView.setBackgroundColor((vis & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0
                                ? ColorLookup.getColor(ctx, 2131099659)
                                : ColorLookup.getColor(ctx, 2131099658));
                    }
                }

                // Outside overlay mode the guard stands in for the top inset, so the top is
                // consumed: with a top of 63 the insets pass on with top 0.
                if (!host.overlayMode && topInsetActual != 0) {
                    overlayTop = 0;
                }
            } else if (lp.topMargin != 0) {
                lp.topMargin = 0;
                changed = true;
            }

            if (changed) {
                host.actionModeView.setLayoutParams(lp);
            }
        }

        if (host.statusGuard != null) {
            host.statusGuard.setVisibility(topInsetActual != 0 ? View.VISIBLE : View.GONE);
        }

        // The insets object is rebuilt only when the top changed; left, right and bottom pass
        // through as they came.
        if (topInset != overlayTop) {
            windowInsets = windowInsets.replaceInsets(windowInsets.getLeft(), overlayTop, windowInsets.getRight(), windowInsets.getBottom());
        }
        return ViewAttributeUtils.applyInsets(view, windowInsets);
    }
}
