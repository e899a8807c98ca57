/*
 * Builds a titled bar-chart block. The constructor inflates view_block_bar_chart, reads the
 * BarChartBlockView attributes into fields, shows or hides the bar and unit layouts, and draws
 * placeholder bars from randomEntries through a BarChartManager. init() copies the stored icon
 * visibility, title text, title color and unit text into the child views, and setTextUnitBar runs
 * it again. The setChartData overloads replace the placeholder data. The one-argument form reuses
 * the title and color held in mBarTitle and mColor, which the constructor and the int-color
 * overload set.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ObjectUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.zz.yt.chart.R;
import com.zz.yt.lib.chart.manager.BarChartManager;

import java.util.ArrayList;
import java.util.Random;

/**
 * 公共view--
 */

public class BarChartBlockView extends LinearLayout {
    /**
     * Child views are found once after inflation. findViewById returns null for an id the layout
     * lacks, so init() and setText check each one for null before use.
     */
    private final TextView mTextIconView,mTextView,mTextUnitView;
    private final BarChart mBarChart;
    /**
     * Built on mBarChart in the constructor, and used for every chart update here except
     * setAboveBar, which calls the chart directly.
     */
    private final BarChartManager chartManager;

    /**
     * mText and mTextColor hold what init() writes into the title view; setText updates both.
     */
    private String mText;
    private int mTextColor,mColor;
    /**
     * Series label and unit text from the textBar and unitBar attributes. mBarTitle, together with
     * mColor, is reused by setChartData(entries).
     */
    private String mBarTitle,mTextUnitBar;
    /**
     * Read once from hideIconBar, with a default of true, and applied to the icon on every init()
     * call.
     */
    private final boolean showIcon;

    public BarChartBlockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_block_bar_chart,this,true);

        mTextIconView = findViewById(R.id.view_icon);
        mTextView = findViewById(R.id.view_title);
        mTextUnitView = findViewById(R.id.id_text_unit);
        mBarChart = findViewById(R.id.view_bar_chart);
        chartManager = new BarChartManager(mBarChart);

        //初始化属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BarChartBlockView);
        mText = a.getString(R.styleable.BarChartBlockView_android_text);
        mTextColor = a.getColor(R.styleable.BarChartBlockView_android_textColor, Color.parseColor("#D9000000"));

        // Number of placeholder bars. With the default 3, randomEntries yields bars at x = 0, 1
        // and 2; zero or a negative value gives an empty list.
        int size = a.getInteger(R.styleable.BarChartBlockView_android_progress, 3);
        mColor = a.getColor(R.styleable.BarChartBlockView_android_color, Color.parseColor("#3B91FF"));
        //隐藏bar
        boolean showBar = a.getBoolean(R.styleable.BarChartBlockView_hideBar, true);
        // setVisible makes the view VISIBLE for true and GONE for false, so by default the bar layout
        // is shown.
        setVisible(R.id.layout,showBar);
        //隐藏单位--true 显示标记
        boolean showUnit = a.getBoolean(R.styleable.BarChartBlockView_unitBarHide, false);
        // The same flag drives both the unit row and the chart legend, so hiding one also hides
        // the other.
        setVisible(R.id.layout_unit,showUnit);
        chartManager.setLegendEnabled(showUnit);
        //数据
        mBarTitle = a.getString(R.styleable.BarChartBlockView_textBar);
        mTextUnitBar = a.getString(R.styleable.BarChartBlockView_unitBar);
        showIcon = a.getBoolean(R.styleable.BarChartBlockView_hideIconBar, true);

        //初始化chart
        ArrayList<BarEntry> entries = randomEntries(size);
        // Placeholder data, so the block shows bars before any setChartData call; it is drawn with
        // the attribute title and color.
        chartManager.showBarChart(entries,mBarTitle,mColor);


        // init() runs only after every field it reads has been filled from the attributes.
        init();
        a.recycle();
    }

    private void init() {
        if (mTextIconView != null){
            mTextIconView.setVisibility(showIcon ?View.VISIBLE :View.GONE);
        }
        if (mTextView != null){
            mTextView.setText(mText);
            //设置字体颜色
            mTextView.setTextColor(mTextColor);
        }

        // A null or empty unit leaves the unit view's text untouched, so clearing the unit through
        // setTextUnitBar keeps showing the previous one.
        if (mTextUnitView != null && ObjectUtils.isNotEmpty(mTextUnitBar)){
            mTextUnitView.setText(mTextUnitBar);
        }
    }

    @NonNull
    private ArrayList<BarEntry> randomEntries(int size) {
        ArrayList<BarEntry> entries = new ArrayList<>();

        // Each entry gets x = i, a y value from a new Random in the range 0 to 99, and the label
        // i+"月"; for example, i = 2 gives x 2 with the label "2月".
        for (int i=0;i<size;i++){
            // y轴的数据
            float randomValue = new Random().nextInt(100);
            entries.add(new BarEntry(i, randomValue,i+"月"));
        }
        return entries;
    }
    /**
     * Looks the id up among the inflated children and does nothing if it is absent, so layouts
     * without that row do not throw.
     */
    private void setVisible(int layout, boolean visible) {
        View target = findViewById(layout);
        if (target != null){
            target.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }
    public BarChart getBarChart() {
        return mBarChart;
    }
    public BarChartManager getBarChartManager() {
        return chartManager;
    }

    /**
     * 设置Values是否显示在柱状图上面或者底部
     * @param value 是否显示在柱状图上面
     */
    public void setAboveBar(boolean value){
        if (mBarChart != null) mBarChart.setDrawValueAboveBar(value);
    }
    /**
     * 设置x轴Label旋转
     * @param angle 旋转的角度
     */
    public void setAngle(float angle){
        if (chartManager != null) chartManager.setAngle(angle);
    }
    /**
     * 设置数据
     * @param entries 单次设置总数据 只要想变换过相同model类型，或者相同数据，就刷新显示一下
     */
    public void setChartData(ArrayList<BarEntry> entries){
        // Uses the stored mBarTitle and mColor, so the title and color last set by the constructor
        // or by the int-color overload carry over.
        if (chartManager != null) chartManager.showBarChart(entries,mBarTitle,mColor);
    }
    /**
     * 设置数据
     * @param entries 单次设置总数据 只要想变换过相同model类型，或者相同数据，就刷新显示一下
     */
    public void setChartData(ArrayList<BarEntry> entries,String title,int[] color){
        // Draws with an array of colors. The title and colors are not stored here, so a later
        // setChartData(entries) falls back to mBarTitle and mColor.
        chartManager.showBarChart(entries,title,color);
    }
    /**
     * 设置介绍
     * @param text 文本内容
     * @param color 字体颜色
     */
    public void setText(String text,int color) {
        mText = text;
        // Passing -1 keeps the current color, in the view and in the field that init() applies.
        if (color != -1){
            mTextColor = color;
        }

        //设置文本
        if (mTextView != null){
            mTextView.setText(mText);
            // Color.WHITE is the int -1, so white is treated like -1 and cannot be applied through
            // this method.
            if (mTextColor != -1){
                //设置字体颜色
                mTextView.setTextColor(mTextColor);
            }
        }
    }

    public void setTextUnitBar(String unit) {
        mTextUnitBar = unit;
        // Running init() again also reapplies icon visibility, title text and title color from the
        // fields, not only the unit.
        init();
    }

    /**
     * Stores the title and color so that later setChartData(list) calls reuse them.
     */
    public void setChartData(ArrayList<BarEntry> entries, String title, int color) {
        mBarTitle = title;
        mColor = color;
        chartManager.showBarChart(entries,title,color);
    }
}
