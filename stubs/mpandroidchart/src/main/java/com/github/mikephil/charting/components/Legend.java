// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

/**
 * The row of labels below a chart, one per data set, each after a symbol in the set's colour.
 */
public class Legend {
    public boolean enabled = true;
    /**
     * The symbol, stored as a number as the app does: 1 none, 2 empty space, 3 default (a
     * square), 4 square, 5 circle, 6 line.
     */
    public int form = 4;
    /** The symbol's size in dp. */
    public float formSize = 8f;
    /** The labels' text size in pixels. */
    public float textSize = Utils.convertDpToPixel(10f);
}
