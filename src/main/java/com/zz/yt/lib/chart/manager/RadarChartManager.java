/*
 * Wraps an MPAndroidChart RadarChart and keeps its two axes so that axis and scale setters can
 * adjust them directly. Each showRadarChart overload first calls initRadarChart, then installs an
 * x-axis formatter that maps a spoke index to a label, builds one filled RadarDataSet per series
 * and rounds shown values to fractionDigits. Because initRadarChart resets the y-axis label count
 * to 6 and disables the y axis, label counts set through setScaleY or setAxisDataY before a show
 * call are replaced, while the axis minimum and maximum survive. The showRadarChart overloads also
 * replace any x formatter set earlier by setAxisDataX.
 */
package com.zz.yt.lib.chart.manager;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.NumberUtils;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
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

public class RadarChartManager {

    protected final RadarChart mRadarChart;
    protected final YAxis yAxis;
    protected final XAxis xAxis;
    /**
     * Number of decimal places for shown values; the default is 2, so 3.14159 is shown as 3.14.
     */
    protected final int fractionDigits;

    public RadarChartManager(RadarChart mRadarChart) {
        this(mRadarChart, 2);
    }

    public RadarChartManager(final RadarChart mRadarChart, int fractionDigits) {
        this.mRadarChart = mRadarChart;
        this.fractionDigits = fractionDigits;
        yAxis = mRadarChart.getYAxis();
        xAxis = mRadarChart.getXAxis();
    }

    public void initRadarChart() {
        mRadarChart.setNoDataText("暂无数据");

        mRadarChart.setWebLineWidth(1.5f);
        mRadarChart.setWebLineWidthInner(1.f);
        mRadarChart.setWebAlpha(100);

        mRadarChart.getXAxis().setTextSize(12);

        // The count is not forced, and because the axis is disabled just below, its labels are
        // hidden.
        yAxis.setLabelCount(6, false);
        yAxis.setTextSize(15f);
        yAxis.setStartAtZero(true);
        yAxis.setEnabled(false);

        Legend legend = mRadarChart.getLegend();
        legend.setXEntrySpace(2f);
        legend.setYEntrySpace(1f);

        mRadarChart.getDescription().setEnabled(false);
    }

    public void setAxisDataX(List<String> xAxisStr, int labelCount) {
        xAxis.setLabelCount(labelCount, false);

        // The axis value is cast to an index with no wrapping, so any spoke past the end of
        // xAxisStr throws.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return xAxisStr.get((int) value);
            }
        });

        mRadarChart.invalidate();
    }

    public void setAxisDataY(List<String> yAxisStr, final int labelCount) {
        yAxis.setLabelCount(labelCount, false);

        // Axis values are truncated to an index, so 2.7 picks yAxisStr.get(2); the list must cover
        // the whole axis range, and labels only appear while the y axis is enabled.
        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return yAxisStr.get((int) value);
            }
        });
        mRadarChart.invalidate();
    }

    public void setDescription(String text) {
        Description description = new Description();
        description.setText(text);
        mRadarChart.setDescription(description);
        mRadarChart.invalidate();
    }

    public void setMarkerView() {
        LineChartMarkView mv = new LineChartMarkView(Latte.getActivity(), "数据", mRadarChart.getXAxis().getValueFormatter());
        mv.setChartView(mRadarChart);
        mRadarChart.setMarker(mv);
        mRadarChart.invalidate();
    }

    /**
     * A show call made later resets the label count to 6 but keeps the minimum and maximum set
     * here.
     */
    public void setScaleY(float max, float min, int labelCount) {
        yAxis.setLabelCount(labelCount, false);
        yAxis.setAxisMinimum(min);
        yAxis.setAxisMaximum(max);

        mRadarChart.invalidate();
    }

    public void showRadarChart(@NonNull final RadarChartEntity radarEntity) {
        // Restyling on every call means a repeated show call undoes changes a caller made to the
        // web or axes in between.
        initRadarChart();
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The modulo wraps the spoke index, so with 5 labels a value of 7 picks label 2.
                return radarEntity.getLabels()[(int) value % radarEntity.getLabels().length];
            }
        });

        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        ArrayList<RadarEntry> radarChartData = new ArrayList<>();
        for (int j = 0; j < radarEntity.getValues().length; j++) {
            // j is stored as the entry's data object; the spoke position comes from the entry's
            // place in the list.
            radarChartData.add(new RadarEntry(radarEntity.getValues()[j], j));
        }
        RadarDataSet dataSet = new RadarDataSet(radarChartData, radarEntity.getName());
        dataSet.setColor(radarEntity.getColor());
        dataSet.setDrawFilled(true);
        dataSet.setLineWidth(2f);
        sets.add(dataSet);
        RadarData data = new RadarData(sets);
        data.setValueTextSize(8f);
        data.setDrawValues(true);

        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The same rounding applies to every data set in this RadarData.
                return NumberUtils.format(value, fractionDigits);
            }
        });
        mRadarChart.setData(data);
        mRadarChart.invalidate();
    }

    public void showRadarChart(List<RadarChartEntity> radarEntities) {
        initRadarChart();
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // All series share the spokes, so the labels come from the first entity; the
                // spoke index wraps into its label array as in the single-entity version.
                return radarEntities.get(0).getLabels()[(int) value % radarEntities.get(0).getLabels().length];
            }
        });

        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        // Each entity becomes its own colored, filled data set, drawn over the others on the
        // shared web; the list must not be empty, or the label formatter fails on get(0).
        for (int i = 0; i < radarEntities.size(); i++) {
            ArrayList<RadarEntry> radarChartData = new ArrayList<>();
            for (int j = 0; j < radarEntities.get(i).getValues().length; j++) {
                radarChartData.add(new RadarEntry(radarEntities.get(i).getValues()[j], j));
            }

            RadarDataSet dataSet = new RadarDataSet(radarChartData, radarEntities.get(i).getName());
            dataSet.setColor(radarEntities.get(i).getColor());
            dataSet.setDrawFilled(true);
            dataSet.setLineWidth(2f);
            sets.add(dataSet);
        }
        RadarData data = new RadarData(sets);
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

    /**
     * yData sets the number of series, so name and colors need at least as many entries; unlike
     * the entity overloads, x labels index xData directly without wrapping.
     */
    public void showRadarChart(List<String> xData, List<List<Float>> yData, List<String> name, List<Integer> colors) {
        initRadarChart();
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return xData.get((int) value);
            }
        });

        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        for (int i = 0; i < yData.size(); i++) {
            ArrayList<RadarEntry> radarChartData = new ArrayList<>();
            for (int j = 0; j < yData.get(i).size(); j++) {
                radarChartData.add(new RadarEntry(yData.get(i).get(j), j));
            }

            RadarDataSet dataSet = new RadarDataSet(radarChartData, name.get(i));
            // colors.get(i) is unboxed here, so a null entry would throw.
            dataSet.setColor(colors.get(i));
            dataSet.setDrawFilled(true);
            dataSet.setLineWidth(2f);
            sets.add(dataSet);
        }
        RadarData data = new RadarData(sets);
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
