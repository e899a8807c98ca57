package unnamed;

import android.app.Activity;

import cn.dalbenor.tsensor.customized_control.MyLineChart;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.Date;

/** The graph tab's chart and its axes, shared by the fragment and the tasks that fill it. */
public abstract class ChartHelper {
    public static MyLineChart chart;
    public static YAxis leftAxis;
    public static YAxis rightAxis;
    public static XAxis xAxis;
    public static Activity activity;
    /** The times of the chart's x positions, oldest first: an entry's x is its index here. */
    public static ArrayList<Date> dates = new ArrayList<>();
    /** The y value a live update centres the view on; -9999 while no y range is set. */
    public static float threshold = -9999.0F;

    /** Starts a new chart view empty, with its y range taken from the data. */
    public static void prepareChart() {
        chart.clear();
        leftAxis.axisMaximum = Float.NaN;
        leftAxis.axisMinimum = Float.NaN;
        threshold = -9999.0F;
    }

    /** Makes a new reading's time the newest x position, unless another sensor's reading has it already. */
    public static void setCurrentDate(Date date) {
        if (!dates.contains(date)) {
            dates.add(date);
        }
    }

    /** Shows y from min to max on the left axis, which all data sets use. */
    public static void setYRange(float max, float min) {
        leftAxis.axisMaximum = max;
        leftAxis.axisMinimum = min;
        threshold = (max + min) / 2.0F;
    }
}
