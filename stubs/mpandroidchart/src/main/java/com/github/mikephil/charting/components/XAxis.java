// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.components;

/**
 * The x axis. Its range is the part of the data in view.
 */
public class XAxis extends AxisBase {
    /**
     * Where the labels go. The app stores the library's position names as numbers: 1 top,
     * 2 bottom, 3 both sides, 4 top inside, 5 bottom inside. This stand-in writes them above the
     * content for 1 and below it for any other value.
     */
    public int position = 1;
    /** Degrees the labels are turned by, clockwise; 0 writes them level. */
    public float labelRotationAngle;
}
