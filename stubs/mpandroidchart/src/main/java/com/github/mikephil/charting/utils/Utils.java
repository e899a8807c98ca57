// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

/**
 * Helpers shared by the chart classes.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * Turns density-independent pixels into pixels. The system resources carry the screen density
     * and need no Context, so nothing has to be set up before the first call.
     */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
