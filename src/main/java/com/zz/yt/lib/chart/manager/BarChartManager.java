/*
 * Configures an MPAndroidChart BarChart and fills it with one or several bar series. The
 * constructor captures the chart's axes and applies a fixed non-interactive style through
 * initBarChart. The showBarChart overloads then build data sets, install x-axis label formatters,
 * size the bars and attach a marker. Value labels format numbers with fractionDigits, which the
 * formatters read each time they run. A marker is handed the x-axis formatter current at its
 * creation, so setMarkerView should follow the formatter it is meant to use; the single-series
 * overloads keep this order themselves.
 */
package com.zz.yt.lib.chart.manager;

import android.content.Context;
import android.graphics.Color;

import androidx.activity.result.a_2;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.NumberUtils;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.whf.android.jar.app.Latte;
import com.whf.android.jar.util.DensityUtil;
import com.zz.yt.lib.chart.view.mark.LineChartMarkMuView;
import com.zz.yt.lib.chart.view.mark.LineChartMarkView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BarChartManager {
    protected final BarChart barChart;
    protected final YAxis leftAxis;
    protected final YAxis rightAxis;
    protected final XAxis xAxis;
    /**
     * Decimal places for value labels and markers; value formatters read it on every call, while
     * markers receive the number current when they are built.
     */
    protected int fractionDigits;

    public BarChartManager(BarChart barChart) {
        this(barChart, 2);
    }

    /**
     * Axes are looked up once here, and initBarChart runs last because it works through those axis
     * fields.
     */
    public BarChartManager(BarChart barChart, int fractionDigits) {
        this.barChart = barChart;
        this.fractionDigits = fractionDigits;
        leftAxis = barChart.getAxisLeft();
        rightAxis = barChart.getAxisRight();
        xAxis = barChart.getXAxis();
        initBarChart();
    }

    /**
     * Turns off zoom, drag, borders, shadows and the description, animates both axes over 1000 ms,
     * and puts x labels at the bottom with whole-number granularity so index-based formatters only
     * see integer positions. The legend is styled but disabled, so enabling it later with
     * setLegendEnabled(true) shows these settings.
     */
    public void initBarChart() {
        barChart.setNoDataText("暂无数据");
        barChart.setBackgroundColor(Color.WHITE);
        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);
        barChart.setHighlightFullBarEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDragEnabled(false);
        barChart.setDrawBorders(false);
        barChart.setScaleXEnabled(false);
        barChart.setScaleYEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.animateY(1000, Easing.Linear);
        barChart.animateX(1000, Easing.Linear);
        barChart.setExtraBottomOffset(2.0f);
        barChart.getDescription().setEnabled(false);
        setLegendEnabled(false);
        setAboveBar(false);

        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Small positive minimum that setAxisX and the grouped overloads replace later.
        xAxis.setAxisMinimum(0.012f);
        xAxis.setGranularity(1f);

        xAxis.setDrawGridLines(false);
        leftAxis.setDrawGridLines(false);
        rightAxis.setDrawGridLines(false);

        rightAxis.setDrawAxisLine(false);
        // The dashed grid is configured on the right axis, but that axis is disabled on the next
        // line, so it shows nothing until re-enabled.
        rightAxis.enableGridDashedLine(10f, 10f, 0f);
        rightAxis.setEnabled(false);

        Legend legend = barChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(11f);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
    }

    public void initBarDataSet(BarDataSet barDataSet, int color) {
        initBarDataSet(barDataSet, color, false);
    }

    /**
     * The 12 dp form size is converted using the activity obtained from Latte.
     */
    public void initBarDataSet(@NonNull BarDataSet barDataSet, int color, boolean drawValues) {
        barDataSet.setColor(color);
        barDataSet.setFormLineWidth(1f);
        barDataSet.setFormSize(DensityUtil.dp2px(Latte.getActivity(), 12f));
        barDataSet.setDrawValues(drawValues);
    }

    public void initBarDataSet(BarDataSet barDataSet, int[] colors) {
        initBarDataSet(barDataSet, colors, false);
    }

    /**
     * Same as the single-color form, but the library cycles the colors across the entries of the
     * set.
     */
    public void initBarDataSet(@NonNull BarDataSet barDataSet, int[] colors, boolean drawValues) {
        barDataSet.setColors(colors);
        barDataSet.setFormLineWidth(1f);
        barDataSet.setFormSize(DensityUtil.dp2px(Latte.getActivity(), 12f));
        barDataSet.setDrawValues(drawValues);
    }

    /**
     * Chooses whether value labels sit above or inside the bars, then redraws.
     */
    public void setAboveBar(boolean isAbove) {
        if (barChart != null) {
            barChart.setDrawValueAboveBar(isAbove);
            barChart.invalidate();
        }
    }

    /**
     * notifyDataSetChanged makes the chart recompute its layout so the rotated labels are measured
     * again.
     */
    public void setAngle(float angle) {
        xAxis.setLabelRotationAngle(angle);
        barChart.notifyDataSetChanged();
    }

    public void setAxis() {
        leftAxis.setAxisMinimum(0);
        rightAxis.setAxisMinimum(0);
    }

    /**
     * Forces exactly num evenly spaced labels; each axis value is truncated to int before the list
     * lookup, so 2.7 uses index 2.
     */
    public void setAxisDataX(List<String> xAxisStr, int num) {
        xAxis.setLabelCount(num, true);
        xAxis.setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float value) {
                return (String) a_2.e(xAxisStr, (int) value);
            }
        });
        barChart.invalidate();
    }

    public void setAxisDataY(List<String> yAxisStr, int num) {
        leftAxis.setLabelCount(num, true);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return (String) a_2.e(yAxisStr, (int) value);
            }
        });
        barChart.invalidate();
    }

    public void setAxisX(float max) {
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(max);
        barChart.invalidate();
    }

    /**
     * Only the left axis gets the maximum; the right axis is disabled by initBarChart.
     */
    public void setAxisY(int max) {
        leftAxis.setAxisMaximum(max);
        barChart.invalidate();
    }

    /**
     * Splits 0.7 of each x unit among dataSetSize bars and leaves 0.3 as a gap, so one group spans
     * exactly 1.0 (3 sets: 3 × 0.2333 + 0.3 = 1.0) and groupBars places group i on [i, i+1).
     * dataSetSize must match the number of sets in barData for that to hold.
     */
    public void setBarChartData(@NotNull BarData barData, int labelCount, int dataSetSize) {
        xAxis.setLabelCount(labelCount);
        float barWidth = 0.7F / dataSetSize;
        barData.setBarWidth(barWidth);
        float groupSpace = 0.3f;
        float barSpace = 0f;
        barData.groupBars(0f, groupSpace, barSpace);
        barData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return NumberUtils.format(value, fractionDigits);
            }
        });
        barChart.setData(barData);
    }

    public void setDescription(String description) {
        Description desc = new Description();
        desc.setText(description);
        barChart.setDescription(desc);
        barChart.invalidate();
    }

    /**
     * Each call adds another line, and earlier lines stay on the left axis. A null name falls back
     * to a built-in default label; both line and text take the given color.
     */
    public void setHeightLimitLine(float max, String name, @ColorInt int color) {
        if (name == null) {
            name = "高限制线";
        }
        LimitLine limitLine = new LimitLine(max, name);
        limitLine.setLineWidth(4f);
        limitLine.setTextSize(10f);
        limitLine.setLineColor(color);
        limitLine.setTextColor(color);
        leftAxis.addLimitLine(limitLine);
        barChart.invalidate();
    }

    public void setLegendEnabled(boolean enable) {
        if (barChart != null) {
            barChart.getLegend().setEnabled(enable);
        }
    }

    /**
     * Unlike setHeightLimitLine, this leaves the line and the text in the library's default color.
     */
    public void setLowLimitLine(int low, String name) {
        if (name == null) {
            name = "低限制线";
        }
        LimitLine limitLine = new LimitLine(low, name);
        limitLine.setLineWidth(4f);
        limitLine.setTextSize(10f);
        leftAxis.addLimitLine(limitLine);
        barChart.invalidate();
    }

    /**
     * Failures while building the marker, such as from the activity lookup, are printed and
     * swallowed, leaving the chart without a new marker.
     */
    public void setMarkerView() {
        try {
            setMarkerView(Latte.getActivity(), "数据");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Passes the marker the x-axis formatter and fractionDigits current at this moment, so call it
     * after the label formatter is installed.
     */
    public void setMarkerView(Context context, String tag) {
        MarkerView mv = new LineChartMarkView(context, tag, barChart.getXAxis().getValueFormatter(), fractionDigits);
        mv.setChartView(barChart);
        barChart.setMarker(mv);
        barChart.invalidate();
    }

    public void showBarChart(@NotNull ArrayList<BarEntry> barEntries, String name, int color) {
        showBarChart(barEntries, name, color, false);
    }

    /**
     * Builds one series whose x labels come from each entry's data object, sizes the bars, fixes
     * the x range and attaches the marker last so it gets the new formatter.
     */
    public void showBarChart(@NotNull ArrayList<BarEntry> barEntries, String name, int color, boolean drawValue) {
        int entryCount = barEntries.size();
        xAxis.setLabelCount(entryCount);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Wraps positions past the end, e.g. value 12 with 10 entries shows entry 2.
                float position = value % barEntries.size();
                return "" + barEntries.get((int) position).getData();
            }
        });
        BarDataSet barDataSet = new BarDataSet(barEntries, name);
        initBarDataSet(barDataSet, color, drawValue);

        BarData mBarData = new BarData(barDataSet);
        mBarData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return NumberUtils.format(value, fractionDigits);
            }
        });
        // Width shrinks as entries grow: 10 entries give 0.792, capped to 0.4, and 30 give 0.264.
        // With no entries the division gives infinity and the cap yields 0.4.
        float barWidth = (float) (0.88 / entryCount * 9);

        barWidth = Math.min(0.4F, barWidth);
        mBarData.setBarWidth(barWidth);
        barChart.setData(mBarData);
        // The range -0.5 to n-0.5 gives bars at 0..n-1 half a unit of margin on each side.
        setAxisX(entryCount - 0.5f);
        setMarkerView();
    }

    public void showBarChart(@NotNull ArrayList<BarEntry> barEntries, String name, int[] colors) {
        showBarChart(barEntries, name, colors, false);
    }

    /**
     * Same steps as the single-color overload, with the colors cycling across bars and the width
     * capped at 0.3 instead of 0.4.
     */
    public void showBarChart(@NotNull ArrayList<BarEntry> barEntries, String name, int[] colors, boolean drawValue) {
        int entryCount = barEntries.size();
        xAxis.setLabelCount(entryCount);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                float position = value % barEntries.size();
                return "" + barEntries.get((int) position).getData();
            }
        });
        BarDataSet barDataSet = new BarDataSet(barEntries, name);
        initBarDataSet(barDataSet, colors, drawValue);
        BarData mBarData = new BarData(barDataSet);
        mBarData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return NumberUtils.format(value, fractionDigits);
            }
        });
        float barWidth = (float) (0.88 / entryCount * 9);
        barWidth = Math.min(0.3F, barWidth);
        mBarData.setBarWidth(barWidth);
        barChart.setData(mBarData);
        setAxisX(entryCount - 0.5f);
        setMarkerView();
    }

    /**
     * Series keep the map's insertion order, and the i-th series takes colors.get(i), a color
     * resource id resolved against the chart's context, so colors needs at least as many items as
     * there are series. Each entry's x is its index in the series list. xLabels only sets the axis
     * maximum, and no label formatter is installed here.
     */
    public void showBarChart(List<String> xLabels, @NonNull LinkedHashMap<String, List<Float>> values, @ColorRes List<Integer> colors) {

        List<IBarDataSet> dataSets = new ArrayList<>();
        int colorIndex = 0;
        for (Map.Entry<String, List<Float>> stringListEntry : values.entrySet()) {
            String seriesName = stringListEntry.getKey();
            List<Float> seriesValues = stringListEntry.getValue();
            ArrayList<BarEntry> entries = new ArrayList<>();
            for (int xIndex = 0; xIndex < seriesValues.size(); xIndex++) {
                entries.add(new BarEntry(xIndex, seriesValues.get(xIndex)));
            }
            BarDataSet set = new BarDataSet(entries, seriesName);
            initBarDataSet(set, ContextCompat.getColor(barChart.getContext(), colors.get(colorIndex)));
            dataSets.add(set);
            colorIndex++;
        }
        BarData data = new BarData(dataSets);
        final float barWidth = 0.7F;
        final float groupSpace = 0.3f;
        final float barSpace = 0f;
        // With groupSpace 0.3 and no bar spacing, each group is exactly 1.0 wide, so group i
        // covers [i, i+1) and centered labels fall on i + 0.5; two series give bars 0.35 wide.
        float widthPerSet = barWidth / values.size();
        data.setBarWidth(widthPerSet);
        data.groupBars(0f, groupSpace, barSpace);
        barChart.setData(data);
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(xLabels.size());
        xAxis.setCenterAxisLabels(true);
    }

    /**
     * Lists are matched by index: barEntries.get(i) takes name.get(i) and color.get(i), a color
     * int rather than a resource id. Labels come only from the first series.
     */
    public void showBarChart(@NotNull List<ArrayList<BarEntry>> barEntries, List<String> name, List<Integer> color) {
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The -0.5 axis start can produce negative positions, and those get no label.
                if (value < 0) {
                    return "";
                }
                float position = Math.abs(value) % barEntries.get(0).size();
                return "" + barEntries.get(0).get((int) position).getData();
            }
        });
        BarData barData = null;
        for (int i = 0; i < barEntries.size(); i++) {
            BarDataSet set = new BarDataSet(barEntries.get(i), name.get(i));
            initBarDataSet(set, color.get(i));
            if (barData == null) {
                barData = new BarData(set);
            } else {
                barData.addDataSet(set);
            }
        }
        // An empty outer list leaves no data, so the method returns before touching the range or
        // the marker; the label formatter is already installed by then.
        if (barData == null) {
            return;
        }
        // Sets the x range to -0.5 through the series length, then setBarChartData groups the bars
        // from 0 so that each group fills one unit.
        setAxisX(barEntries.get(0).size());
        setBarChartData(barData, barEntries.get(0).size(), barEntries.size());
        // Uses a multi-series marker built from the chart instead of setMarkerView, so
        // fractionDigits is not handed to it.
        MarkerView mv = new LineChartMarkMuView(Latte.getActivity(), barChart);
        mv.setChartView(barChart);
        barChart.setMarker(mv);
        barChart.invalidate();
    }
}
