/*
 * Shows a two-line chart block with preview data. The constructor inflates view_block_line_chart,
 * turns the legend off and wraps the chart in a LineChartManager. It then draws ten random points
 * as a blue main series titled by the text attribute and adds ten more random points as a green
 * series titled by the hint attribute. showLineChart and addLine are the public ways to replace or
 * add series later. If the unit attribute is non-empty, setText(int, String) writes it into the
 * id_text_unit view.
 */
package com.zz.yt.lib.chart.block;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ObjectUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.zz.yt.chart.R;
import com.zz.yt.lib.chart.entity.ChartEntity;
import com.zz.yt.lib.chart.manager.LineChartManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 公共view--
 */

public class LineChartBlockView extends LinearLayout {
    /**
     * Set once in the constructor. The getters hand out the chart, the wrapping layout and the
     * manager so callers can style or refill them.
     */
    private final LineChart lineChart;
    private final LinearLayout layout;
    private final LineChartManager manager;

    public LineChartBlockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_block_line_chart,this,true);

        layout = findViewById(R.id.layout);
        lineChart = findViewById(R.id.id_chart_view);
        // The legend is disabled here, before the manager is built on this chart.
        lineChart.getLegend().setEnabled(false);
        manager = new LineChartManager(lineChart);

        //初始化属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineChartBlockView);
        String text = a.getString(R.styleable.LineChartBlockView_android_text);
        ArrayList<ChartEntity> entries = randomEntries();
        // The main series is drawn first, so the hint series from addLine is added after it.
        showLineChart(entries,text);

        String hint = a.getString(R.styleable.LineChartBlockView_android_hint);
        ArrayList<ChartEntity> hintEntries = randomEntries();
        addLine(hintEntries,hint);

        String unit = a.getString(R.styleable.LineChartBlockView_unitLine);
        // A null or empty unit leaves the unit view's text from the layout as it is.
        if (ObjectUtils.isNotEmpty(unit)){
            setText(R.id.id_text_unit,unit);
        }

        a.recycle();
    }
    @NonNull
    private ArrayList<ChartEntity> randomEntries() {
        ArrayList<ChartEntity> entries = new ArrayList<>();

        // Ten points labelled "0月" to "9月", each with a value from a new Random in the range 0 to
        // 99.
        for (int i=0;i<10;i++){
            // y轴的数据
            float randomValue = new Random().nextInt(100);
            entries.add(new ChartEntity(i+"月", randomValue));
        }
        return entries;
    }
    public void addLine(List<ChartEntity> entries,String title) {
        // Every added line uses the same green, so several addLine calls differ only by title.
        manager.addLine(entries,title, Color.parseColor("#37D386"));
    }
    public LinearLayout getLayout() {
        return layout;
    }
    public LineChart getLineChart() {
        return lineChart;
    }
    public LineChartManager getManager() {
        return manager;
    }
    /**
     * 设置介绍
     * @param viewId 布局id
     * @param text 文本内容
     */
    public void setText(int viewId,String text) {
        TextView textView = findViewById(viewId);
        if (textView != null){
            textView.setText(text);
        }
    }

    public void showLineChart(List<ChartEntity> entries, String title) {
        // The blue main color is fixed here; a caller needing another color can call
        // getManager().showLineChart directly.
        manager.showLineChart(entries,title, Color.parseColor("#3B91FF"));

        //y轴的显示文字处理
        lineChart.getAxisLeft().setValueFormatter(new ValueFormatter(){
            @Override
            public String getFormattedValue(float value) {
                // The cast truncates toward zero, so 12.7 shows as "12" and -3.9 as "-3".
                return "" + (int) value;
            }
        });
    }
}
