/*
 * Wraps an MPAndroidChart PieChart, styles it once when the manager is built, and turns parallel
 * label, value and color lists into a single styled data set. The constructor runs initChart, so
 * the chart is styled before any data arrives. The fields percentage, sliceSpace, linePart1 and
 * linePart2 are read only when setPieChart or setSolidPieChart builds a data set, so their setters
 * must be called before those methods. setSolidPieChart also switches the hole off, and that
 * change stays in place for later calls.
 */
package com.zz.yt.lib.chart.manager;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.whf.android.jar.app.Latte;
import com.zz.yt.lib.chart.percent.PercentValueFormatter;
import com.zz.yt.lib.chart.view.mark.LineChartMarkView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PieChartManager {

    protected final PieChart pieChart;
    protected final Legend legend;
    /**
     * Set to 2 by the one-argument constructor.
     */
    protected final int fractionDigits;
    protected boolean percentage = false;
    protected float sliceSpace = 0f;
    /**
     * Lengths of the inner and outer segments of each value line, passed to the data set in
     * setPieDataSet.
     */
    protected float linePart1 = 1.3f;
    protected float linePart2 = 0.2f;

    public PieChartManager(PieChart pieChart) {
        this(pieChart, 2);
    }

    public PieChartManager(PieChart pieChart, int fractionDigits) {
        this.pieChart = pieChart;
        this.fractionDigits = fractionDigits;
        legend = pieChart.getLegend();
        // legend must be assigned before this call, because initChart ends with setLegendEnabled,
        // which dereferences it.
        initChart();

    }

    public void initChart() {
        pieChart.setNoDataText("暂无数据");

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleRadius(50);
        // A transparent circle slightly wider than the hole (52 against 50) leaves a thin
        // translucent ring around the hole's edge.
        pieChart.setTransparentCircleRadius(52);
        pieChart.setDrawCenterText(true);

        pieChart.setRotationAngle(123);
        pieChart.setRotationEnabled(false);

        // With this on, the chart turns each slice value into its share of the total before
        // formatting, so 30 and 70 are handled as 30% and 70%.
        pieChart.setUsePercentValues(true);
        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setExtraOffsets(16, 24, 16, 24);

        pieChart.getDescription().setEnabled(false);
        pieChart.animateXY(1000, 1000);
        pieChart.setDrawEntryLabels(true);
        pieChart.setEntryLabelColor(Color.BLACK);
        pieChart.setEntryLabelTextSize(10F);

        // The legend starts hidden, so callers need setLegendEnabled(true) as well as setLegend to
        // show it.
        setLegendEnabled(false);
    }

    public void setCenterDescription(String centerText, int color) {
        pieChart.setCenterText(centerText);
        pieChart.setCenterTextColor(color);
        pieChart.setCenterTextSize(12);
        pieChart.invalidate();
    }

    public void setDescription(String description) {
        Description desc = new Description();
        desc.setText(description);
        pieChart.setDescription(desc);
        pieChart.invalidate();
    }

    /**
     * Only positions and styles the legend and does not enable it.
     */
    public void setLegend() {
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(10f);
        legend.setYOffset(10f);
        legend.setXOffset(10f);
        legend.setTextColor(Color.parseColor("#a1a1a1"));
        legend.setTextSize(8);
    }

    public void setLegendEnabled(boolean legendEnabled) {
        legend.setEnabled(legendEnabled);
    }

    public void setLinePart(float linePart1, float linePart2) {
        this.linePart1 = linePart1;
        this.linePart2 = linePart2;
    }

    public void setMarkerView() {
        LineChartMarkView mv = new LineChartMarkView(Latte.getActivity(), "数据", pieChart.getXAxis().getValueFormatter());
        mv.setChartView(pieChart);
        pieChart.setMarker(mv);
        pieChart.invalidate();
    }

    public void setPercentage(boolean percentage) {
        this.percentage = percentage;
    }

    public void setPieChart(List<String> entryList, @NotNull List<Float> valueList, List<Integer> colorList) {
        final List<PieEntry> entries = new ArrayList<>();
        // The loop runs over valueList, so entryList must be at least as long or get(i) throws;
        // values [30, 70] with labels ["A", "B"] give two entries. The "%" is stored as each
        // entry's data object.
        for (int i = 0; i < valueList.size(); i++) {

            PieEntry pieEntry = new PieEntry(valueList.get(i), entryList.get(i), "%");
            entries.add(pieEntry);
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colorList);
        // Applies the shared styling, which uses whatever sliceSpace and line-part values are set
        // at this moment.
        setPieDataSet(dataSet);

        PieData data = new PieData(dataSet);
        // Without setPercentage(true), the data keeps the library's default value formatter.
        if (percentage) {
            data.setValueFormatter(new PercentValueFormatter(pieChart));
        }
        pieChart.setData(data);
        pieChart.invalidate();

    }

    public void setPieDataSet(@NotNull PieDataSet dataSet) {
        // Values are hidden, so the value-line and position settings below only show up if a
        // caller turns value drawing back on.
        dataSet.setDrawValues(false);
        dataSet.setValueTextSize(8);
        dataSet.setValueTextColor(Color.BLACK);
        dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);

        dataSet.setValueLinePart1Length(linePart1);
        dataSet.setValueLinePart2Length(linePart2);
        dataSet.setValueLinePart1OffsetPercentage(60f);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setUsingSliceColorAsValueLineColor(true);
        dataSet.setSliceSpace(sliceSpace);
        dataSet.setSelectionShift(3f);
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public void setSolidPieChart(List<String> entryList, @NotNull List<Float> valueList, List<Integer> colorList) {
        // These hole settings are never restored by setPieChart, so a later ring chart on the same
        // manager needs initChart again.
        pieChart.setHoleRadius(0f);
        pieChart.setTransparentCircleRadius(0f);
        pieChart.setDrawCenterText(false);
        pieChart.setDrawHoleEnabled(false);

        final List<PieEntry> entries = new ArrayList<>();
        // Uses the same pairing rule as setPieChart: entryList must cover every index of
        // valueList.
        for (int i = 0; i < valueList.size(); i++) {
            PieEntry pieEntry = new PieEntry(valueList.get(i), entryList.get(i), "%");
            entries.add(pieEntry);
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colorList);
        setPieDataSet(dataSet);
        PieData data = new PieData(dataSet);
        if (percentage) {
            data.setValueFormatter(new PercentValueFormatter(pieChart));
        }
        pieChart.setData(data);
        pieChart.invalidate();
    }
}
