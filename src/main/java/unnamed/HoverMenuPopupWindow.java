/*
 * A popup window whose menu view reports hover and selection back to it; it forwards each event to
 * hoverListener when one is set. A static block looks up PopupWindow's setTouchModal by
 * reflection, but only on API level 28 or lower.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

public final class HoverMenuPopupWindow extends BasePopupWindow implements ClipReceiver {
    public static final Method setTouchModalMethod;
    /**
     * While this is null, hover and selection events are dropped.
     */
    public DelegatingHolder hoverListener;

    public HoverMenuPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void forwardItemHover(MenuBuilder menu, MenuItemData item) {
        DelegatingHolder listener = this.hoverListener;
        if (listener != null) {
            listener.forwardItemHover(menu, item);
        }

    }

    @Override
    public final void forwardItemSelected(MenuBuilder menu, MenuItem item) {
        DelegatingHolder listener = this.hoverListener;
        if (listener != null) {
            listener.forwardItemSelected(menu, item);
        }

    }

    @Override
    public final MenuPopup createMenuView(Context context, boolean horizontal) {
        // The view gets this window as its receiver, so its events route through the two forward
        // methods above.
        HoverMenuView view = new HoverMenuView(context, horizontal);
        ClipReceiver receiver = this;
        view.setHoverListener(receiver);
        return view;
    }

    static {
        // Stays null when the method is not looked up or cannot be found
        Method method = null;
        // On API levels above 28 no lookup runs and the field stays null.
        if (Build.VERSION.SDK_INT <= 28) {
            try {
                // Looks for the overload that takes a single primitive boolean.
                method = PopupWindow.class.getDeclaredMethod("setTouchModal", new Class[]{Boolean.TYPE});
            } catch (NoSuchMethodException e) {
                Log.i("MenuPopupWindow", "Could not find method setTouchModal() on PopupWindow. Oh well.");
            }
        }
        setTouchModalMethod = method;
    }
}
