// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.listener;

/**
 * Holds the names of the gestures reported to OnChartGestureListener. This stand-in has no touch
 * handling, so none is reported yet.
 */
public final class ChartTouchListener {
    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private ChartTouchListener() {
    }
}
