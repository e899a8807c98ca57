/*
 * Variant of CombinedChartManager whose left Y axis shows each value as a percentage of the axis
 * maximum. showCombinedChart starts a fresh CombinedData holding one bar series and zooms the X
 * axis according to the label count. addCombinedChart then puts a line series into that same
 * shared combinedData, so calling it after showCombinedChart draws the line over the bars.
 */
package com.zz.yt.lib.chart.manager;

import androidx.activity.result.ChartTextUtils;

import com.blankj.utilcode.util.NumberUtils;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * 组合类型的图表-封装了图表的一些操作(占比)
 */
public class CombinedBlockChartManager extends CombinedChartManager{

    protected CombinedData combinedData = new CombinedData();

    public CombinedBlockChartManager(CombinedChart mCombinedChart) {
        super(mCombinedChart);

        //左边Y轴需要转换为百分比
        if (mCombinedChart != null){
            mCombinedChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (mCombinedChart.getAxisLeft() == null) return "";

                    double max = mCombinedChart.getAxisLeft().getAxisMaximum();
                    if (value == 0) return "0";
                    if (value == max) return "100%";
                    // The percentage is taken against the current axis maximum and truncated: with
                    // a maximum of 50, a value of 25 gives (int)(25*100/50) = 50, which is passed
                    // to ChartTextUtils.append together with "%".
                    return ChartTextUtils.append(new StringBuilder(), "%", (int) (value * 100 / max));
                }
            });
        }
    }

    //单个图形的
    public void addCombinedChart(List<Float> lineValues, String lineName, int lineColor) {
        // Sets only the line part of the shared combinedData; bar data put there earlier by
        // showCombinedChart stays.
        combinedData.setData(getLineData(lineValues, lineName,lineColor));
        mCombinedChart.setData(combinedData);
        mCombinedChart.invalidate();
    }

    public void showCombinedChart(List<String> xAxisValues, List<Float> barValues, String barName, int barColor) {
        setAxisX(xAxisValues);
        // A new CombinedData here drops any line added earlier through addCombinedChart.
        combinedData = new CombinedData();
        combinedData.setData(getBarData(barValues, barName, barColor));
        combinedData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return NumberUtils.format(value, fractionDigits);
            }
        });

        mCombinedChart.setData(combinedData);

        mCombinedChart.zoom(0, 1f, 0, 0);  //第一个参数改变X轴的间距，越大点越少
        // With more than five labels the X axis is zoomed by size/5, e.g. 12 labels give a factor
        // of 2.4; five or fewer use 0.5.
        if (xAxisValues.size() > 5) {
            float scaleX = xAxisValues.size() / 5f;
            mCombinedChart.zoom(scaleX, 1f, 0, 0);
        } else {
            mCombinedChart.zoom(0.5f, 1f, 0, 0);
        }

        mCombinedChart.zoom(0, 1f, 0, 0);  //第一个参数改变X轴的间距，越大点越少
        if (xAxisValues.size() > 5) {
            float scaleX = xAxisValues.size() / 5f;
            mCombinedChart.zoom(scaleX, 1f, 0, 0);
        } else {
            mCombinedChart.zoom(0.5f, 1f, 0, 0);
        }

        mCombinedChart.invalidate();
    }
}
