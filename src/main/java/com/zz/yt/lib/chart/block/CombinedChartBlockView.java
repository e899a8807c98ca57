/*
 * Holds a titled CombinedChart block whose attributes only set text and visibility. The
 * constructor inflates view_block_combined_chart, reads the CombinedChartBlockView attributes into
 * fields and shows or hides the chart and unit layouts. init() then copies the title, title color,
 * icon visibility and unit text into the child views. setText and setTextUnit later update the
 * title and unit views directly, without running init() again.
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

import com.blankj.utilcode.util.ObjectUtils;
import com.github.mikephil.charting.charts.CombinedChart;
import com.zz.yt.chart.R;

/**
 * 公共view--
 */

@Deprecated
public class CombinedChartBlockView extends LinearLayout {
    /**
     * Child views found after inflation. Each use checks for null because findViewById returns
     * null for an id the layout lacks.
     */
    private final TextView mTextIconView,mTextView,mTextUnitView;
    private final CombinedChart mCombinedChart;

    /**
     * Title text and color that init() applies; setText overwrites both.
     */
    private String mText;
    private int mTextColor;
    /**
     * Unit text from unitCombined, written to the view only when it is non-empty.
     */
    private String mTextUnitCombined;
    /**
     * Read once from hideIconCombined, with a default of true, so the icon shows unless the
     * attribute is false.
     */
    private final boolean showIcon;

    /**
     * Reads the attributes once. The chart gets no data here; callers fill it through
     * getCombinedChart().
     */
    public CombinedChartBlockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_block_combined_chart,this,true);

        mTextIconView = findViewById(R.id.view_icon);
        mTextView = findViewById(R.id.view_title);
        mTextUnitView = findViewById(R.id.id_text_unit);
        mCombinedChart = findViewById(R.id.view_combined_chart);

        //初始化属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CombinedChartBlockView);
        mText = a.getString(R.styleable.CombinedChartBlockView_android_text);
        mTextColor = a.getColor(R.styleable.CombinedChartBlockView_android_textColor, Color.parseColor("#D9000000"));

        boolean showCombined = a.getBoolean(R.styleable.CombinedChartBlockView_hideCombined, true);
        // true makes the layout VISIBLE and false makes it GONE, as in setVisible.
        setVisible(R.id.layout,showCombined);

        // Defaults to false, so the unit row is GONE unless the attribute enables it.
        boolean showUnit = a.getBoolean(R.styleable.CombinedChartBlockView_unitCombinedHide, false);
        setVisible(R.id.layout_unit,showUnit);

        mTextUnitCombined = a.getString(R.styleable.CombinedChartBlockView_unitCombined);
        showIcon = a.getBoolean(R.styleable.CombinedChartBlockView_hideIconCombined, true);
        // Runs only after every field it reads has been filled from the attributes.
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
        // Skipping null or empty text keeps whatever the unit view already shows.
        if (mTextUnitView != null && ObjectUtils.isNotEmpty(mTextUnitCombined)){
            mTextUnitView.setText(mTextUnitCombined);
        }
    }
    /**
     * Does nothing when the id is absent from the inflated layout, so a layout without that row
     * does not throw.
     */
    private void setVisible(int layout, boolean visible) {
        View target = findViewById(layout);
        if (target != null){
            target.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }
    public CombinedChart getCombinedChart() {
        return mCombinedChart;
    }

    /**
     * 设置介绍
     * @param text 文本内容
     * @param color 字体颜色
     */
    public void setText(String text,int color) {
        mText = text;
        // Unlike BarChartBlockView, -1 is stored here too, so the field loses the previous color
        // while the view keeps it.
        mTextColor = color;

        //设置文本
        if (mTextView != null){
            mTextView.setText(mText);
            // -1, which is also the int value of Color.WHITE, leaves the view's current text color
            // in place.
            if (mTextColor != -1){
                //设置字体颜色
                mTextView.setTextColor(mTextColor);
            }
        }
    }
    /**
     * 设置底部介绍
     * @param text 文本内容
     */
    public void setTextUnit(String text) {
        mTextUnitCombined = text;

        //设置文本
        if (mTextUnitView != null && ObjectUtils.isNotEmpty(mTextUnitCombined)){
            mTextUnitView.setText(mTextUnitCombined);
        }
    }
}
