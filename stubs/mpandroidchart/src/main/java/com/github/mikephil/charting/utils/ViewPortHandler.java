// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;
import android.view.View;

/**
 * The chart's drawing area: its size, the content area inside the axes where the lines go, and
 * how far that content is scrolled sideways.
 */
public class ViewPortHandler {
    /**
     * The chart's size in pixels. Both stay 0 until the chart has been laid out, which is how a
     * caller tells whether a move can be made yet.
     */
    public float chartWidth;
    public float chartHeight;
    /**
     * The vertical zoom. This stand-in does not zoom, so the whole y range is always in view.
     */
    public final float scaleY = 1f;

    /** The content area in pixels; Transformer maps values into it. */
    final RectF contentRect = new RectF();
    /**
     * The sideways scroll in pixels: 0 shows the lowest x at the left edge, and a negative value
     * shows later x values. Transformer keeps it within the data.
     */
    float transX;

    public void setChartDimens(float width, float height) {
        chartWidth = width;
        chartHeight = height;
    }

    /**
     * Places the content area inside the chart, leaving the given margins for labels and legend.
     */
    public void restrainViewPort(float left, float top, float right, float bottom) {
        contentRect.set(left, top, chartWidth - right, chartHeight - bottom);
    }

    public RectF getContentRect() {
        return contentRect;
    }

    /**
     * Scrolls so that a point, given in pixels as {x, y}, sits on the content's left edge, and
     * redraws. Only x moves: without vertical zoom the whole y range is in view already.
     */
    public void moveToLeftEdge(float[] pixels, View view) {
        transX -= pixels[0] - contentRect.left;
        view.invalidate();
    }
}
