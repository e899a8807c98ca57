// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.components;

/**
 * A y axis. Its range comes from the data unless axisMinimum or axisMaximum is set.
 */
public class YAxis extends AxisBase {
    /** The lowest value shown; NaN takes it from the data. */
    public float axisMinimum = Float.NaN;
    /** The highest value shown; NaN takes it from the data. */
    public float axisMaximum = Float.NaN;
    /** The span shown, maximum minus minimum. The chart works it out each time it lays out. */
    public float axisRange;
}
