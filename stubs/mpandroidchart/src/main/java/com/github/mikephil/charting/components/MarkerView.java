// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A small view shown over a chart to tell about one entry. A subclass fills its views in
 * refreshContent. This stand-in has no touch highlighting, so the chart itself never shows it;
 * the view is built and sized all the same, so that its width is known.
 */
public class MarkerView extends RelativeLayout {
    private LineChart chartView;

    /**
     * Inflates the marker's layout into this view and sizes it, so that getWidth() is right at
     * once.
     */
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        fitToContent();
    }

    /**
     * The chart the marker belongs to, which a subclass can use to keep itself within it.
     */
    public void setChartView(LineChart chart) {
        chartView = chart;
    }

    public LineChart getChartView() {
        return chartView;
    }

    /**
     * Shows an entry. A subclass sets its views from the entry and then calls this, which resizes
     * the marker to its new content.
     */
    public void refreshContent(Entry e, Highlight highlight) {
        fitToContent();
    }

    /**
     * Where the marker's top left corner sits relative to its entry's point; by default on it.
     */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }

    private void fitToContent() {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
