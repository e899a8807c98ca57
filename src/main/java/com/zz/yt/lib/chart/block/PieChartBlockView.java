/*
 * Builds a titled pie-chart block. The constructor inflates view_block_pie_chart and reads the
 * text, color, slice-count and visibility attributes. init() applies the title and icon, fills the
 * names, values and colors lists with random placeholder slices, and hands them to
 * PieChartManager.setSolidPieChart. setChartData later swaps in the caller's lists and redraws
 * through the same manager. init() runs only from the constructor, so the placeholder lists are
 * built once.
 */
package com.zz.yt.lib.chart.block;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.NumberUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.zz.yt.chart.R;
import com.zz.yt.lib.chart.manager.PieChartManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 公共view--
 */

public class PieChartBlockView extends LinearLayout {
    /**
     * Icon and title views, null when the inflated layout lacks the id, so each use is guarded.
     */
    private final TextView mTextIconView,mTextView;
    private final PieChart mPieChart;
    private final PieChartManager chartManager;

    private String mText;
    private int mTextColor;
    /**
     * Slice count for the placeholder data, from the progress attribute with a default of 5.
     */
    private final int size;
    /**
     * Read once from hideIconPie, with a default of true.
     */
    private final boolean showIcon;

    public PieChartBlockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_block_pie_chart,this,true);

        mTextIconView = findViewById(R.id.view_icon);
        mTextView = findViewById(R.id.view_title);
        mPieChart = findViewById(R.id.view_pie_chart);
        chartManager = new PieChartManager(mPieChart);

        //初始化属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PieChartBlockView);
        mText = a.getString(R.styleable.PieChartBlockView_android_text);
        mTextColor = a.getColor(R.styleable.PieChartBlockView_android_textColor, Color.parseColor("#D9000000"));

        size = a.getInteger(R.styleable.PieChartBlockView_android_progress, 5);
        //饼状图的显示
        boolean showPie = a.getBoolean(R.styleable.PieChartBlockView_hidePie, true);
        // true leaves the chart layout VISIBLE, and false removes it with GONE.
        findViewById(R.id.layout).setVisibility(showPie?VISIBLE:GONE);
        showIcon = a.getBoolean(R.styleable.PieChartBlockView_hideIconPie, true);

        //初始化chart
        init();

        a.recycle();
    }

    /**
     * Called from the constructor after the field initializers have run, so names, values and colors
     * are already empty lists even though they are declared further down.
     */
    private void init() {
        if (mTextIconView != null){
            mTextIconView.setVisibility(showIcon ?View.VISIBLE :View.GONE);
        }
        if (mTextView != null){
            mTextView.setText(mText);
            //设置字体颜色
            mTextView.setTextColor(mTextColor);
        }

        // Each slice value is a new random int from 0 to 99 plus 0.25, paired with a random color.
        // For example, 42 becomes 42.25 and is labelled "模块 ** 42.25%" with two decimals.
        for (int i=0;i<size;i++){
            double sliceValue = new Random().nextInt(100) + 0.25;

            names.add("模块 ** " + NumberUtils.format(sliceValue,2) +"%");
            values.add((float) sliceValue);
            colors.add(ColorUtils.getRandomColor());
        }

        // The three lists are filled in step, so index i of each describes one slice.
        chartManager.setSolidPieChart(names,values,colors);
    }


    public PieChart getPieChart() {
        return mPieChart;
    }
    public PieChartManager getPieChartManager() {
        return chartManager;
    }

    /**
     * These start empty and receive the placeholder slices in init(); setChartData replaces them
     * with the caller's list objects.
     */
    private List<String> names = new ArrayList<>();
    private List<Float> values = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    /**
    *   设置饼状图数据
    *   @param pieName 饼块名称
    *   @param pieDatas    饼块数据
    *   @param color       饼块颜色
    */
    public void setChartData(List<String> pieName, List<Float> pieDatas, List<Integer> color) {
        // The caller's lists are kept by reference, not copied, so changes the caller later makes
        // to them show through these fields.
        names = pieName;
        values = pieDatas;
        colors = color;
        chartManager.setSolidPieChart(names,values,colors);
    }

    /**
     * 设置介绍
     * @param text 文本内容
     * @param color 字体颜色
     */
    public void setText(String text,int color) {
        mText = text;
        // -1 is stored as well, so the field drops the earlier color while the view keeps it
        // because of the check below.
        mTextColor = color;

        //设置文本
        if (mTextView != null){
            mTextView.setText(mText);
            // -1, which is also the int value of Color.WHITE, skips setting the color.
            if (mTextColor != -1){
                //设置字体颜色
                mTextView.setTextColor(mTextColor);
            }
        }
    }
}
