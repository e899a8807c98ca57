/*
 * Configures an MPAndroidChart RadarChart and fills it with one filled series per input,
 * formatting values to fractionDigits decimals. The constructor only captures the axes;
 * initRadarChart, which every showRadarChart call runs first, applies the web style, hides the y
 * labels and disables the description. showRadarChart installs an axis label formatter, turns each
 * input into a RadarDataSet, sets the data and redraws. setMarkerView reads the x-axis formatter
 * when it runs, so calling it after showRadarChart gives the marker those labels.
 */
package com.zz.yt.lib.chart.manager;

import androidx.activity.result.a_2;

import com.blankj.utilcode.util.NumberUtils;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.whf.android.jar.app.Latte;
import com.zz.yt.lib.chart.entity.RadarChartEntity;
import com.zz.yt.lib.chart.view.mark.LineChartMarkView;

import java.util.ArrayList;
import java.util.List;

public class ButterflyChartManager {
    protected final RadarChart mRadarChart;
    protected final YAxis yAxis;
    protected final XAxis xAxis;
    protected final int fractionDigits;

    public ButterflyChartManager(RadarChart radarChart) {
        this(radarChart, 2);
    }

    /**
     * Unlike BarChartManager, no styling happens here; it is applied by initRadarChart when data
     * is shown.
     */
    public ButterflyChartManager(RadarChart radarChart, int fractionDigits) {
        this.mRadarChart = radarChart;
        this.fractionDigits = fractionDigits;
        this.yAxis = radarChart.getYAxis();
        this.xAxis = radarChart.getXAxis();
    }

    /**
     * Y labels get a count and a size of 15, but the axis is then disabled, so they stay hidden
     * unless yAxis is re-enabled. Inner web lines are thinner than the outer ones, and web alpha
     * is 100 out of 255.
     */
    public void initRadarChart() {
        mRadarChart.setNoDataText("暂无数据");
        mRadarChart.setWebLineWidth(1.5f);
        mRadarChart.setWebLineWidthInner(1f);
        mRadarChart.setWebAlpha(100);
        mRadarChart.getXAxis().setTextSize(12);

        yAxis.setLabelCount(6, false);
        yAxis.setTextSize(15f);
        yAxis.setStartAtZero(true);
        yAxis.setEnabled(false);

        Legend legend = mRadarChart.getLegend();
        legend.setXEntrySpace(2f);
        legend.setYEntrySpace(1f);
        mRadarChart.getDescription().setEnabled(false);
    }

    /**
     * Label count is not forced, so the chart may show fewer labels; values are truncated to int
     * for the list lookup.
     */
    public void setAxisDataX(List<String> xAxisStr, int labelCount) {
        xAxis.setLabelCount(labelCount, false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return (String) a_2.e(xAxisStr, (int) value);
            }
        });
        mRadarChart.invalidate();
    }

    public void setAxisDataY(List<String> yAxisStr, int labelCount) {
        yAxis.setLabelCount(labelCount, false);
        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return (String) a_2.e(yAxisStr, (int) value);
            }
        });
        mRadarChart.invalidate();
    }

    public void setDescription(String description) {
        Description desc = new Description();
        desc.setText(description);
        mRadarChart.setDescription(desc);
        mRadarChart.invalidate();
    }

    public void setMarkerView() {
        MarkerView mv = new LineChartMarkView(Latte.getActivity(), "数据", mRadarChart.getXAxis().getValueFormatter());
        mv.setChartView(mRadarChart);
        mRadarChart.setMarker(mv);
        mRadarChart.invalidate();
    }

    /**
     * Fixes the radial range; because forcing is off, count acts only as a hint for how many
     * labels appear.
     */
    public void setScaleY(float max, float min, int count) {
        yAxis.setLabelCount(count, false);
        yAxis.setAxisMinimum(min);
        yAxis.setAxisMaximum(max);
        mRadarChart.invalidate();
    }

    /**
     * Axis labels come from the first entity only, wrapping by modulo after the int cast, e.g.
     * value 7 with 5 labels shows label 2. The list is read again whenever labels are drawn. Each
     * entity becomes a filled series in its own color.
     */
    public void showRadarChart(final List<RadarChartEntity> entities) {
        initRadarChart();
        ValueFormatter xAxisFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return entities.get(0).getLabels()[(int) value % entities.get(0).getLabels().length];
            }
        };
        xAxis.setValueFormatter(xAxisFormatter);
        ArrayList<IRadarDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < entities.size(); i++) {
            ArrayList<RadarEntry> yVals = new ArrayList<>();
            for (int j = 0; j < entities.get(i).getValues().length; j++) {
                // Point order follows the array order; the second argument j is only attached as
                // the entry's data object.
                yVals.add(new RadarEntry(entities.get(i).getValues()[j], j));
            }
            RadarDataSet dataSet = new RadarDataSet(yVals, entities.get(i).getName());
            dataSet.setColor(entities.get(i).getColor());
            dataSet.setDrawFilled(true);
            dataSet.setLineWidth(2f);
            dataSets.add(dataSet);
        }
        RadarData data = new RadarData(dataSets);
        data.setValueTextSize(8f);
        data.setDrawValues(true);
        // Value labels are drawn at size 8, each formatted to fractionDigits decimals.
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return NumberUtils.format(value, fractionDigits);
            }
        });
        mRadarChart.setData(data);
        mRadarChart.invalidate();
    }

    /**
     * arrays, label and colors are parallel by index: series i takes label.get(i) and
     * colors.get(i), so both lists need at least arrays.size() items. Axis labels come from xData
     * by truncated index.
     */
    public void showRadarChart(final List<String> xData, List<List<Float>> arrays, List<String> label, List<Integer> colors) {
        initRadarChart();
        ValueFormatter xAxisFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return (String) a_2.e(xData, (int) value);
            }
        };
        xAxis.setValueFormatter(xAxisFormatter);
        ArrayList<IRadarDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < arrays.size(); i++) {
            ArrayList<RadarEntry> yVals = new ArrayList<>();
            for (int j = 0; j < arrays.get(i).size(); j++) {
                yVals.add(new RadarEntry(arrays.get(i).get(j), j));
            }
            RadarDataSet dataSet = new RadarDataSet(yVals, label.get(i));
            dataSet.setColor(colors.get(i));
            dataSet.setDrawFilled(true);
            dataSet.setLineWidth(2f);
            dataSets.add(dataSet);

        }
        RadarData data = new RadarData(dataSets);
        data.setValueTextSize(8f);
        data.setDrawValues(true);
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return NumberUtils.format(value, fractionDigits);
            }
        });
        mRadarChart.setData(data);
        mRadarChart.invalidate();
    }
}
