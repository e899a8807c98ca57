// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * What the x and y axes share: whether and how the axis line, the grid lines and the labels are
 * drawn. Sizes are in pixels.
 */
public abstract class AxisBase {
    public boolean enabled = true;
    public boolean drawAxisLine = true;
    public boolean drawGridLines = true;
    public boolean drawLabels = true;
    public int gridColor = Color.GRAY;
    /** Dashes for the grid lines; null draws them solid. */
    public DashPathEffect gridDashPathEffect;
    public int axisLineColor = Color.GRAY;
    public float axisLineWidth = 1f;
    /** How many labels (and grid lines) are spread over the axis. */
    public int labelCount = 6;
    /**
     * Asks for exactly labelCount labels. This stand-in always spreads labelCount labels, so the
     * flag changes nothing.
     */
    public boolean forceLabels;
    /**
     * While granularityEnabled is set, labels sit on whole multiples of the granularity and are
     * never closer together than one of it.
     */
    public float granularity = 1f;
    public boolean granularityEnabled;
    /** Turns label values into text; null writes the plain number. */
    public ValueFormatter valueFormatter;
}
