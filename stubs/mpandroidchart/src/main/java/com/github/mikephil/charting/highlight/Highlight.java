// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.highlight;

/**
 * Picks out one entry of a chart: the x value it sits at and the index of its data set.
 */
public class Highlight {
    private final float x;
    private final int dataSetIndex;

    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
