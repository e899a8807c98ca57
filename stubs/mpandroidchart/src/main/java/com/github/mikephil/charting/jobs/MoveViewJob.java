// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.jobs;

import android.view.View;

import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.function.Supplier;

/**
 * Scrolls a chart so that the value (xValue, yValue) sits at the left edge of its content. It is a
 * Runnable so that the chart can post it, or hold it back until the chart has a size.
 */
public class MoveViewJob implements Runnable {
    /**
     * Hands out jobs. The library this stands in for reuses them from a pool; a new one each time
     * is simpler, and moves are rare.
     */
    public static final Supplier<MoveViewJob> pool = MoveViewJob::new;

    public ViewPortHandler viewPortHandler;
    public float xValue;
    /** Carried for a vertical move, which never happens here: see ViewPortHandler.scaleY. */
    public float yValue;
    public Transformer transformer;
    /** The chart, redrawn after the move. */
    public View view;

    @Override
    public void run() {
        float[] pixels = {xValue, yValue};
        transformer.pointValuesToPixel(pixels);
        viewPortHandler.moveToLeftEdge(pixels, view);
    }
}
