/*
 * Converts density-independent pixels to screen pixels through the charting library's Utils.
 */
package unnamed;

import com.github.mikephil.charting.utils.Utils;

public abstract class DisplayUtils {
    public static float dpToPx(float dp) {
        return Utils.convertDpToPixel(dp);
    }
}
