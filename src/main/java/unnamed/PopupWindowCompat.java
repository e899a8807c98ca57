/*
 * Static pass-throughs to the overlap-anchor and window-layout-type getters and setters of a
 * PopupWindow. Each calls straight through on the given window, so a null window throws
 * NullPointerException.
 */
package unnamed;

import android.widget.PopupWindow;

public abstract class PopupWindowCompat
{
  public static boolean getOverlapAnchor(PopupWindow popupWindow)
  {
    return popupWindow.getOverlapAnchor();
  }
  
  public static int getWindowLayoutType(PopupWindow popupWindow)
  {
    return popupWindow.getWindowLayoutType();
  }
  
  public static void setOverlapAnchor(PopupWindow popupWindow, boolean overlapAnchor)
  {
    popupWindow.setOverlapAnchor(overlapAnchor);
  }
  
  public static void setWindowLayoutType(PopupWindow popupWindow, int layoutType)
  {
    popupWindow.setWindowLayoutType(layoutType);
  }
}
