/*
 * Fills the marker's one text view with two lines: the touched reading's time, then its value with
 * the unit.
 */
package unnamed;

import android.app.Activity;
import android.widget.TextView;

import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.customized_control.MyLineChart;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The box shown over a touched point of the graph: the reading's time and value. */
public class ChartMarkerView extends MarkerView {
    private final TextView text;

    public ChartMarkerView(Activity activity, MyLineChart chart) {
        super(activity, R.layout.chart_marker_view);
        text = findViewById(R.id.marker_text);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // x is an index into ChartHelper.dates, where ChartDataRunnable placed each reading by
        // binary search, so x 3 shows the fourth time of the day.
        String time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(ChartHelper.dates.get((int) e.x));
        // The value goes through the left axis formatter, the axis that all data sets use.
        text.setText(time + "\n" + ChartHelper.leftAxis.valueFormatter.getFormattedValue(e.y) + " " + TrendChartFragment.getUnitSymbol(getContext()));
        super.refreshContent(e, highlight);
    }
}
