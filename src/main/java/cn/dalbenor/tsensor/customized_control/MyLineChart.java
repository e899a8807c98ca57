package cn.dalbenor.tsensor.customized_control;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

import unnamed.ChartMarkerView;

/** The graph tab's line chart, with the marker that tells about a touched point. */
public class MyLineChart extends LineChart {
    public ChartMarkerView markerView;
    public int screenWidth;
    /** The right-most x the marker's centre may take, so that the marker stays on the screen. */
    public float markerMaxX;

    public MyLineChart(Context context) {
        super(context);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
