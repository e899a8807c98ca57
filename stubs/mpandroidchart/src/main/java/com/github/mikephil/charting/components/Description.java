// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

/**
 * A line of text in the bottom right corner of a chart's content.
 */
public class Description {
    public boolean enabled = true;
    /** The text; empty shows nothing. */
    public String text = "";
    public int textColor = Color.BLACK;
    /** In pixels. */
    public float textSize = Utils.convertDpToPixel(8f);
}
