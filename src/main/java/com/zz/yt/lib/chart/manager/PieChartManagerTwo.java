/*
 * Restyles the parent's pie chart for data that arrives as ready-made PieEntry lists, shown either
 * as a thin ring or as a solid pie. The super constructor runs initChart first and initPieChart
 * then overrides many of the same settings, such as rotation, offsets and entry labels. Both show
 * methods build their own data set with fixed styling, and neither reads the parent's percentage,
 * sliceSpace or line-part fields.
 */
package com.zz.yt.lib.chart.manager;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.List;

public class PieChartManagerTwo extends PieChartManager {

    public PieChartManagerTwo(PieChart pieChart) {
        super(pieChart);
        // Running after super means these values replace the parent's, so the rotation angle goes
        // from 123 to 0 and rotation by touch is turned back on.
        initPieChart();
    }

    public void initPieChart() {

        // The hole starts off. showRingPieChart turns it on and showSolidPieChart turns it off
        // again.
        pieChart.setDrawHoleEnabled(false);
        // These radii only matter once a hole is drawn, and showRingPieChart replaces the hole
        // radius with 85.
        pieChart.setHoleRadius(40f);
        pieChart.setTransparentCircleRadius(30f);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(125);
        pieChart.setDrawCenterText(false);
        // The center text is set, but it stays hidden until something calls
        // setDrawCenterText(true), because neither show method does.
        pieChart.setCenterText("民族");
        pieChart.setCenterTextColor(Color.parseColor("#a1a1a1"));
        pieChart.setCenterTextSizePixels(36);
        pieChart.setCenterTextRadiusPercent(1f);
        pieChart.setCenterTextTypeface(Typeface.DEFAULT);
        pieChart.setCenterTextOffset(0, 0);

        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawEntryLabels(false);
        pieChart.setEntryLabelColor(Color.RED);
        pieChart.setEntryLabelTextSize(14);
        pieChart.setEntryLabelTypeface(Typeface.DEFAULT_BOLD);

        // The wide right offset leaves space beside the pie for the legend, which is aligned to
        // the right.
        pieChart.setExtraOffsets(20, 8, 75, 8);

        pieChart.setBackgroundColor(Color.TRANSPARENT);
        pieChart.setDragDecelerationFrictionCoef(0.75f);
        // Only the legend's layout is set here; initChart has already disabled it, so
        // setLegendEnabled(true) is needed to show it.
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(10f);
        legend.setYOffset(10f);
        legend.setXOffset(10f);
        legend.setTextColor(Color.parseColor("#a1a1a1"));
        legend.setTextSize(13f);
    }

    public void showRingPieChart(List<PieEntry> pieEntryList, List<Integer> colorList) {
        pieChart.setDrawHoleEnabled(true);
        // A hole radius of 85 percent leaves only a thin ring of slices.
        pieChart.setHoleRadius(85f);

        // The caller's list is handed straight to the data set, so its order sets both the slice
        // order and the order in which colors are used.
        PieDataSet pieDataSet = new PieDataSet(pieEntryList, "");
        pieDataSet.setColors(colorList);
        pieDataSet.setDrawValues(true);
        pieDataSet.setValueTextSize(14f);
        pieDataSet.setValueTextColor(Color.RED);
        pieDataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
        pieDataSet.setValueLinePart1Length(0.4f);
        pieDataSet.setValueLinePart2Length(0.4f);
        pieDataSet.setValueLinePart1OffsetPercentage(80f);
        pieDataSet.setValueLineColor(Color.parseColor("#a1a1a1"));
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        // Value lines are drawn in the fixed grey above rather than in each slice's color.
        pieDataSet.setUsingSliceColorAsValueLineColor(false);
        pieDataSet.setSliceSpace(0f);
        pieDataSet.setSelectionShift(5f);

        PieData pieData = new PieData(pieDataSet);
        // Combined with usePercentValues, a slice worth 25 out of a total of 100 is shown as "25.0
        // %".
        pieData.setValueFormatter(new PercentFormatter());
        // Unlike the parent's data methods, this one does not call invalidate() after setData.
        pieChart.setData(pieData);

    }

    public void showSolidPieChart(List<PieEntry> pieEntryList, List<Integer> colorList) {
        // Only the hole flag is switched off, and the radius of 85 left by an earlier ring call
        // stays set but unused.
        pieChart.setDrawHoleEnabled(false);

        PieDataSet pieDataSet = new PieDataSet(pieEntryList, "");
        pieDataSet.setColors(colorList);
        pieDataSet.setDrawValues(true);
        pieDataSet.setValueTextSize(14f);
        pieDataSet.setValueTextColor(Color.RED);
        pieDataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
        pieDataSet.setValueLinePart1Length(0.4f);
        pieDataSet.setValueLinePart2Length(0.4f);
        pieDataSet.setValueLinePart1OffsetPercentage(80f);
        pieDataSet.setValueLineColor(Color.parseColor("#a1a1a1"));
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setUsingSliceColorAsValueLineColor(false);
        pieDataSet.setSliceSpace(0f);
        pieDataSet.setSelectionShift(5f);

        PieData pieData = new PieData(pieDataSet);
        pieData.setValueFormatter(new PercentFormatter());
        pieChart.setData(pieData);

    }

}
