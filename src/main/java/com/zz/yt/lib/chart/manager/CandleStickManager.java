/*
 * Wraps an MPAndroidChart CandleStickChart: the constructor caches the chart's three axes and
 * applies fixed look-and-gesture settings through initSetting. Callers then supply candles with
 * setCandleStickData, and can add a custom legend with setCustom and a tap marker with
 * setMarkerView. The right Y axis is hidden and the X and left Y axes both start at 0, so every
 * candle is drawn against the left axis measured from zero.
 */
package com.zz.yt.lib.chart.manager;

import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.whf.android.jar.app.Latte;
import com.zz.yt.lib.chart.view.mark.LineChartMarkView;

import java.util.List;

/**
 * 蜡烛图
 */
public class CandleStickManager {

    protected final CandleStickChart stickChart;
    protected final YAxis leftAxis;
    protected final YAxis rightAxis;
    protected final XAxis xAxis;

    /**
     * Decimal places chosen at construction; the one-argument constructor uses 2.
     */
    protected final int fractionDigits;

    public CandleStickManager(CandleStickChart stickChart) {
        this(stickChart, 2);
    }

    public CandleStickManager(CandleStickChart stickChart, int fractionDigits) {
        this.stickChart = stickChart;
        this.fractionDigits = fractionDigits;

        // The axes are fetched into fields before initSetting runs, because initSetting styles
        // them through these fields.
        this.leftAxis = this.stickChart.getAxisLeft();
        this.rightAxis = this.stickChart.getAxisRight();
        this.xAxis = this.stickChart.getXAxis();

        initSetting();
    }

    public void initSetting() {
        stickChart.getDescription().setText("");//设置描述
        stickChart.getDescription().setTextColor(Color.RED);
        stickChart.getDescription().setTextSize(16f);
        //设置图表为空时提示信息
        stickChart.setNoDataText("暂无数据");
        stickChart.setDrawBorders(false);
        //设置X轴动画
        stickChart.animateX(500);
        //设置支持触控手势
        stickChart.setTouchEnabled(true);
        //设置是否可拖拽
        stickChart.setDragEnabled(true);
        //设置是否可缩放 默认两轴缩放
        stickChart.setScaleEnabled(false);
        //设置X轴是否可缩放
        stickChart.setScaleXEnabled(true);
        //设置Y轴是否可以缩放
        stickChart.setScaleYEnabled(true);
        // setScaleXEnabled and setScaleYEnabled run after setScaleEnabled(false), so both axes end
        // up scalable again; pinch zoom then scales X and Y together instead of one at a time.
        stickChart.setPinchZoom(true); //X、Y轴同时缩放
        stickChart.setDoubleTapToZoomEnabled(true);
        //设置为false时，触摸后，必须执行拖拽，才高亮
        stickChart.setHighlightPerDragEnabled(true);
        //设置为false拖动结束后是否继续滚动
        stickChart.setDragDecelerationEnabled(true);
        //拖拽结束后，减速摩擦系数，0~1，越小摩擦力越大
        stickChart.setDragDecelerationFrictionCoef(0.99f);

        /**
         * 设置X轴样式
         */
        //设置X轴标签最小值
        xAxis.setAxisMinimum(0f);
        //设置X轴的位置(默认在顶部)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置X轴标签字体颜色
        xAxis.setTextColor(Color.GRAY);
        //设置X轴标签字体大小
        xAxis.setTextSize(14f);
        //设置X轴网格线
        xAxis.setDrawGridLines(false);

        /**
         * 设置Y轴样式
         */
        //设置Y轴的标签最小值 防止最小值有数据前面有空白
        leftAxis.setAxisMinimum(0f);
        //设置Y轴标签字体大小
        leftAxis.setTextSize(14f);
        //不显示右侧Y轴
        rightAxis.setEnabled(false);
    }

    /**
     * Builds a single unlabeled candle set from the given entries and hands it to the chart,
     * replacing whatever data the chart held before.
     */
    public void setCandleStickData(List<CandleEntry> candleStickEntries) {
        CandleDataSet dataSet = new CandleDataSet(candleStickEntries, "");
        //设置标示信息文字颜色
        dataSet.setValueTextColor(Color.BLACK);
        //设置标示信息文字大小
        dataSet.setValueTextSize(14f);
        //设置阴影线的颜色
        dataSet.setShadowColor(Color.DKGRAY);
        //设置阴影线的宽度
        dataSet.setShadowWidth(0.5f);
        //设置阴影线的颜色与实体颜色相同
        dataSet.setShadowColorSameAsCandle(true);
        //设置下降时实体颜色
        dataSet.setDecreasingColor(Color.GREEN);
        //设置下降时实体的画风
        dataSet.setDecreasingPaintStyle(Paint.Style.STROKE);
        //设置上升时实体颜色
        dataSet.setIncreasingColor(Color.RED);
        // Rising candles are filled red and falling ones drawn as green outlines; because shadows
        // are set to follow the candle color, the wicks take these same colors rather than the
        // dark gray set above.
        dataSet.setIncreasingPaintStyle(Paint.Style.FILL);
        //设置无趋势时实体颜色
        dataSet.setNeutralColor(Color.RED);

        //在触控过程中高亮显示数据
        dataSet.setHighlightEnabled(true);
        //设置高亮线颜色
        dataSet.setHighLightColor(Color.BLACK);
        //设置高亮线宽度
        dataSet.setHighlightLineWidth(0.5f);

        //设置蜡烛图中烛条占据的宽度
        dataSet.setBarSpace(0.9f);

        //设置不显示实体上的文字
        dataSet.setDrawValues(false);

        // CandleData holds only this one set, so each call shows just the latest series.
        CandleData data = new CandleData(dataSet);

        stickChart.setData(data);
    }

    /**
     * Replaces the automatic legend with the given entries, laid out in one horizontal row at the
     * bottom left with square forms.
     */
    public void setCustom(List<LegendEntry> legendEntries){
        Legend legend = stickChart.getLegend();
        legend.setEnabled(true);//是否启用图列（true：下面属性才有意义）
        legend.setForm(Legend.LegendForm.SQUARE);//设置图例的形状
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);//设置图例的位置(水平方向)
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);//把图例放在底部
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);//把图例放在左边

        //根据条目创建图例
        legend.setCustom(legendEntries);

    }

    /**
     * 设置标记
     */
    public void setMarkerView(){
        // The x axis's value formatter is read at this call and handed to the marker along with
        // the activity from Latte.
        MarkerView mv = new LineChartMarkView(Latte.getActivity(), "数据", stickChart.getXAxis().getValueFormatter());
        mv.setChartView(stickChart); // 设置MarkerView这个视图类
        stickChart.setMarker(mv);
        // Redraw so the newly set marker is used on the next draw.
        stickChart.invalidate();
    }

}
