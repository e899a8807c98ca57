/*
 * Builds bar and line data sets from lists of floats, where each value's list index becomes its x
 * position, and shows them together in one CombinedChart with bars drawn beneath lines. The
 * constructor caches the three axes and applies initChart; each showCombinedChart overload
 * configures X labels through setAxisX, merges bar and line data into a CombinedData whose values
 * print with fractionDigits decimals, then sets and redraws the chart. Single-series helpers
 * produce one set each, while list-of-list helpers produce one set per inner list, with bars
 * grouped side by side. The builders also adjust the shared xAxis.
 */
package com.zz.yt.lib.chart.manager;

import android.graphics.Color;

import androidx.activity.result.ChartTextUtils;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.NumberUtils;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合类型的图表-封装了图表的一些操作
 */
public class CombinedChartManager {
    protected final CombinedChart mCombinedChart;
    protected final YAxis leftAxis;
    protected final YAxis rightAxis;
    protected final XAxis xAxis;

    //小数位
    protected final int fractionDigits;

    public CombinedChartManager(CombinedChart mCombinedChart) {
        this(mCombinedChart, 2);
    }

    public CombinedChartManager(CombinedChart mCombinedChart, int fractionDigits) {
        this.mCombinedChart = mCombinedChart;
        this.fractionDigits = fractionDigits;
        // Axes are read into fields before initChart runs, because initChart styles them through
        // these fields.
        this.leftAxis = this.mCombinedChart.getAxisLeft();
        this.rightAxis = this.mCombinedChart.getAxisRight();
        this.xAxis = this.mCombinedChart.getXAxis();

        initChart();
    }

    //单个图形的
    public BarData getBarData(List<Float> barValues, String setName, int seriesColor) {
        // Each value becomes a bar at x equal to its list index, so the order of barValues sets
        // the left-to-right order.
        BarData d = new BarData();
        //真实数据
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int index = 0; index < barValues.size(); index++) {
            entries.add(new BarEntry(index, barValues.get(index)));
        }
        BarDataSet set = new BarDataSet(entries, setName);
        set.setColor(seriesColor);
        set.setValueTextSize(10f);
        set.setValueTextColor(seriesColor);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Each bar takes 0.4 of the one-unit spacing between indices, leaving a gap between
        // neighbours.
        d.setBarWidth(0.4f); // set custom bar width
        d.addDataSet(set);

        xAxis.setAxisMinimum(-0.5f);
        // The X range is padded by half a unit on each side so the first and last bars are not cut
        // off: four values give -0.5 to 3.5 around bars at 0 to 3. Building bar data therefore
        // changes the shared xAxis as a side effect.
        xAxis.setAxisMaximum(barValues.size() - 0.5f);

        return d;
    }

    /**
     * Points use the same x = index layout as getBarData, so a bar and a line value at the same
     * index line up; unlike getBarData, this leaves the X range untouched.
     */
    public LineData getLineData(List<Float> lineValues, String setName, int seriesColor) {
        LineData d = new LineData();
        ArrayList<Entry> entries = new ArrayList<>();

        for (int index = 0; index < lineValues.size(); index++)
            entries.add(new Entry(index, lineValues.get(index)));

        LineDataSet set = new LineDataSet(entries, setName);
        set.setColor(seriesColor);
        set.setCircleColor(seriesColor);
        set.setValueTextColor(seriesColor);
        //小圆圈半径
        set.setCircleSize(1f);
        //是否展示数值
        set.setDrawValues(true);
        set.setValueTextSize(10f);

        //折线图显示方式, 默认折线
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.addDataSet(set);
        return d;
    }

    //Chart的基础配置
    public void initChart() {
        mCombinedChart.getDescription().setEnabled(false);

        // draw bars behind lines
        mCombinedChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR,
                CombinedChart.DrawOrder.LINE
        });

        mCombinedChart.setBackgroundColor(Color.WHITE);
        mCombinedChart.setDrawGridBackground(false);
        mCombinedChart.setDrawBarShadow(false);
        mCombinedChart.setHighlightFullBarEnabled(false);
        mCombinedChart.setDrawBorders(false);

        // 设置x坐标轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //这里设置1 也不可能有1的趋势
        xAxis.setGranularity(1f);
        // Centered labels sit between label positions rather than on them; setAxisX maps each
        // label's position back to a list index.
        xAxis.setCenterAxisLabels(true);
        xAxis.setDrawGridLines(false);

        //获得图例的对象
        Legend legend = mCombinedChart.getLegend();
        legend.setWordWrapEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);

        leftAxis.setDrawGridLines(false);
        rightAxis.setDrawGridLines(false);

        //设置动画
        mCombinedChart.animateX(1500);
    }

    public void setAngle(float angle) {
        // Rotation is in degrees and applies to every X label.
        xAxis.setLabelRotationAngle(angle);
    }

    public void setAxis() {
        // 设置y轴的最小值为0
        leftAxis.setAxisMinimum(0f);
        // initChart does not fix the Y minimum, so callers opt in here to pin both axes to start
        // at 0.
        rightAxis.setAxisMinimum(0f);
    }

    /**
     * Forces exactly size+1 label positions and formats each as the list item at index
     * (int)(value+1): value 0.5 maps to index 1 and value -0.5 to index 0. The list itself is
     * captured, so later changes to it appear on the next redraw.
     */
    public void setAxisX(@NonNull final List<String> xAxisValues){
        // 设置x轴的坐标尺寸
        xAxis.setLabelCount(xAxisValues.size() + 1,true);

        // 设置x轴的日期
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return (String) ChartTextUtils.getItem(xAxisValues, (int) (value + 1f));
            }
        });

        mCombinedChart.invalidate();
    }

    public void setLegendEnabled(boolean legendEnabled) {
        // When disabled, no legend is drawn, including the one styled in initChart.
        mCombinedChart.getLegend().setEnabled(legendEnabled);
    }

    //单个图形的
    public void showCombinedChart(List<String> xAxisValues, List<Float> barValues, List<Float> lineValues, String barName, String lineName, int barColor, int lineColor) {
        // setup
        setAxisX(xAxisValues);
        // Bars and line share x = index positions and the left axis, and values on both are
        // printed with fractionDigits decimals through NumberUtils.format.
        CombinedData d = new CombinedData();
        d.setData(getBarData(barValues, barName, barColor));
        d.setData(getLineData(lineValues, lineName,lineColor));
        d.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return NumberUtils.format(value, fractionDigits);
            }
        });
        mCombinedChart.setData(d);
        mCombinedChart.invalidate();

        //解决第一个点时，刚显示不完全
        setAxisX(xAxisValues);
    }

    //单个图形的
    public void showCombinedChart(List<String> xAxisValues, BarData barData, LineData lineData) {
        // setup
        setAxisX(xAxisValues);
        // Takes prebuilt data, so the X range is whatever the getBarData call that built barData
        // left on xAxis, and setAxisX runs only once here.
        CombinedData d = new CombinedData();
        d.setData(barData);
        d.setData(lineData);
        d.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return NumberUtils.format(value, fractionDigits);
            }
        });
        mCombinedChart.setData(d);
        mCombinedChart.invalidate();
    }

    //多个图形
    public BarData getBarData(List<List<Float>> barsValues, List<String> setsName, List<Integer> colors) {

        // 设置每个柱状图的颜色
        List<IBarDataSet> sets = new ArrayList<>();
        // Each outer item is one series; within it, the inner index becomes the bar's position
        // within the group.
        for (int i = 0; i < barsValues.size(); i++) {
            ArrayList<BarEntry> barEntries = new ArrayList<>();
            for (int j = 0; j < barsValues.get(i).size(); j++) {
                barEntries.add(new BarEntry(j, barsValues.get(i).get(j)));
            }

            // setsName and colors are read by the same index, so each needs at least as many
            // items as barsValues.
            BarDataSet barDataSet = new BarDataSet(barEntries, setsName.get(i));
            barDataSet.setColor(colors.get(i));
            barDataSet.setValueTextColor(colors.get(i));
            barDataSet.setValueTextSize(10f);
            barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            sets.add(barDataSet);
        }

        // 需要注意的是，这里是要先设置barSet集合，然后再代入BarData中去，不能颠倒顺序
        BarData barData = new BarData(sets);

        /*
         * 组间距为0.12，其余0.88均分给各数据集，每份中柱宽占九成、柱间距占一成，使每组恰好占1
         * 当发现图形有问题时，可以先针对这一点进行检查
         */
        double barSpace = 0.88 / barsValues.size() / 10;
        // With two series barSpace = 0.88/2/10 = 0.044 and the bar width is 0.396, so a group
        // spans 2 × (0.396 + 0.044) + 0.12 = 1.0, matching the one-unit distance between indices.
        barData.setBarWidth((float) (barSpace * 9));

        // groupBars lays groups out from x = 0, so group j covers j to j+1; the width must be set
        // first because the group width is computed from it.
        barData.groupBars(0f, 0.12f, (float) barSpace);
        return barData;
    }

    //多个图形
    public LineData getLineData(List<List<Float>> linesValues, List<String> setsName, List<Integer> colors) {
        // Each inner list becomes its own cubic Bézier line with points at x = index, so lines
        // align with the group positions.
        LineData d = new LineData();

        for (int i = 0; i < linesValues.size(); i++) {
            ArrayList<Entry> entries = new ArrayList<>();
            for (int index = 0; index < linesValues.get(i).size(); index++) {
                entries.add(new Entry(index, linesValues.get(i).get(index)));
            }

            // Each line set likewise needs a name and a color at its index, so setsName and
            // colors must not be shorter than linesValues.
            LineDataSet set = new LineDataSet(entries, setsName.get(i));
            set.setColor(colors.get(i));
            set.setCircleColor(colors.get(i));
            set.setValueTextColor(colors.get(i));

            set.setCircleSize(1f);
            set.setDrawValues(true);
            set.setValueTextSize(10f);

            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            d.addDataSet(set);
        }
        return d;
    }

    //需要重新设置坐标轴的对象，否则最后一个显示不全面
    //多个图形的
    public void showCombinedChart(List<String> xAxisValues, List<List<Float>> barValues, List<List<Float>> lineValues, List<String> barName, List<String> lineName, List<Integer> barColor, List<Integer> lineColor) {
        // setup
        setAxisX(xAxisValues);
        // Multi-series form of the list overload: grouped bars from getBarData plus one line per
        // inner list, all on the left axis.
        CombinedData d = new CombinedData();
        d.setData(getBarData(barValues, barName, barColor));
        d.setData(getLineData(lineValues, lineName,lineColor));
        d.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return NumberUtils.format(value, fractionDigits);
            }
        });
        mCombinedChart.setData(d);
        mCombinedChart.invalidate();

        //解决第一个点时，刚显示不完全
        setAxisX(xAxisValues);
    }
}
