/*
 * Static helpers that forward to PopupWindow's epicenter-bounds and clipped-to-screen setters.
 * Both setters need Android API 29 or newer.
 */
package unnamed;

import android.graphics.Rect;
import android.widget.PopupWindow;

public abstract class PopupWindowCompatHelper {

    public static void setEpicenter(PopupWindow popupWindow, Rect rect) {
        popupWindow.setEpicenterBounds(rect);
    }

    public static void setClippedToScreenCompat(PopupWindow popupWindow, boolean clippedToScreen) {
        popupWindow.setIsClippedToScreen(clippedToScreen);
    }
}
