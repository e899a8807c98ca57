package unnamed;

import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TreeSet;

/**
 * Shows a day loaded by DeferredAction 14 (on the UI thread): one data set per sensor, in the
 * order of AppSettings2.deviceMacs, so that live readings and events find a sensor's set by that
 * index. x is the index of a reading's time among all the day's times.
 */
public final class ChartDataRunnable implements Runnable {
    public final DeferredAction action;
    public final Calendar day;
    public final String summary;
    public final String dateText;
    public final boolean hasData;
    public final ArrayList valueLists;
    public final ArrayList timeLists;
    public final ArrayList names;

    public ChartDataRunnable(DeferredAction action, Calendar day, String summary, String dateText, boolean hasData,
                             ArrayList valueLists, ArrayList timeLists, ArrayList names) {
        this.action = action;
        this.day = day;
        this.summary = summary;
        this.dateText = dateText;
        this.hasData = hasData;
        this.valueLists = valueLists;
        this.timeLists = timeLists;
        this.names = names;
    }

    @Override
    public final void run() {
        TrendChartFragment fragment = (TrendChartFragment) action.second;
        TreeSet<Date> allTimes = new TreeSet<>();
        for (Object times : timeLists) {
            allTimes.addAll((ArrayList<Date>) times);
        }
        ChartHelper.dates = new ArrayList<>(allTimes);
        ArrayList<LineDataSet> sets = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            ArrayList<Float> values = (ArrayList<Float>) valueLists.get(i);
            ArrayList<Date> times = (ArrayList<Date>) timeLists.get(i);
            ArrayList<Entry> entries = new ArrayList<>();
            for (int j = 0; j < values.size(); j++) {
                entries.add(new Entry(Collections.binarySearch(ChartHelper.dates, times.get(j)), values.get(j)));
            }
            // A sensor without readings still gets its set, so that the sets stay in deviceMacs order.
            LineDataSet set = new LineDataSet(entries, (String) names.get(i));
            set.setColor((Integer) AppSettings2.graphColors.get(i));
            set.setLineWidth(1.5F);
            set.setDrawCircles(false);
            set.setDrawValues(false);
            sets.add(set);
        }
        LineData data = new LineData(sets);
        ChartHelper.chart.setData(data);
        ChartHelper.setYRange(data.yMax, data.yMin);
        // The library applies the visible range only to data it already has.
        ChartHelper.chart.setVisibleXRangeMaximum(100.0F);
        // Live readings are added only while selectedDate is the start of today, as day is.
        fragment.selectedDate = day;
        fragment.hasSelection = hasData;
        fragment.updateTitle();
        fragment.loadingLayout.setVisibility(View.GONE);
        ChartHelper.chart.invalidate();
    }
}
