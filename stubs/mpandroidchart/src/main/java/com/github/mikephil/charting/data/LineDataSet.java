// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a chart: its entries in x order, a label for the legend, and how to draw it.
 */
public class LineDataSet implements IDataSet {
    public List<Entry> entries;
    public String label;
    /**
     * The bounds of the entries. An empty set holds the extremes (min Float.MAX_VALUE, max
     * -Float.MAX_VALUE), so the first real value widens them.
     */
    public float xMin;
    public float xMax;
    public float yMin;
    public float yMax;
    /** The y axis the set is measured on: 1 is the left axis (the default), 2 the right. */
    public int axisDependency = 1;

    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = Utils.convertDpToPixel(1f);
    private boolean drawCircles = true;
    private boolean drawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<>();
        this.label = label;
        notifyDataSetChanged();
    }

    /**
     * Works the bounds out again after entries were added or removed.
     */
    public void notifyDataSetChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (Entry e : entries) {
            xMin = Math.min(xMin, e.x);
            xMax = Math.max(xMax, e.x);
            yMin = Math.min(yMin, e.y);
            yMax = Math.max(yMax, e.y);
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /**
     * The line's width in dp.
     */
    public void setLineWidth(float width) {
        lineWidth = Utils.convertDpToPixel(width);
    }

    /**
     * The line's width in pixels.
     */
    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Whether each entry gets a dot on the line.
     */
    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    /**
     * Whether each entry's y value is written above it.
     */
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
