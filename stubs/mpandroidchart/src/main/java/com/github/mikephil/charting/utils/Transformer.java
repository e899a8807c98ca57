// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Maps data values to pixels in a chart's content area: x grows to the right from the scrolled
 * left edge, y grows upwards from the bottom.
 */
public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private float xMin;
    private float yMin;
    private float pixelsPerX;
    private float pixelsPerY;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /**
     * Fits visibleXRange x units across the content's width and yMin to yMax over its height. The
     * scroll is kept between xMin and xMax so that the view never runs past the data.
     */
    public void prepare(float xMin, float xMax, float visibleXRange, float yMin, float yMax) {
        RectF content = viewPortHandler.contentRect;
        this.xMin = xMin;
        this.yMin = yMin;
        pixelsPerX = content.width() / visibleXRange;
        pixelsPerY = content.height() / (yMax - yMin);
        float maxScroll = Math.max(0f, (xMax - xMin - visibleXRange) * pixelsPerX);
        viewPortHandler.transX = Math.min(0f, Math.max(-maxScroll, viewPortHandler.transX));
    }

    /**
     * Turns {x, y} value pairs into pixel pairs, in place.
     */
    public void pointValuesToPixel(float[] pts) {
        RectF content = viewPortHandler.contentRect;
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = content.left + viewPortHandler.transX + (pts[i] - xMin) * pixelsPerX;
            pts[i + 1] = content.bottom - (pts[i + 1] - yMin) * pixelsPerY;
        }
    }

    /**
     * The x value drawn at a horizontal pixel position; the reverse of pointValuesToPixel.
     */
    public float pixelToValueX(float x) {
        return xMin + (x - viewPortHandler.contentRect.left - viewPortHandler.transX) / pixelsPerX;
    }
}
