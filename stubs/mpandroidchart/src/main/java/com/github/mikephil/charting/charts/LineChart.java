// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A line chart. Each data set is drawn as a plain line through its entries, scaled into the
 * content area: x over the part of the data in view (at most the visible x range), y over the
 * data's range or the left axis's minimum and maximum where set. Around it go the grid, the axes
 * with their labels, the legend below and the description in the corner.
 *
 * <p>All sets are drawn on the left axis's scale, and an enabled right axis labels that same
 * scale. The chart has no touch handling: the touch, drag and zoom settings are accepted and
 * change nothing, and the view scrolls only through MoveViewJob.
 */
public class LineChart extends View {
    // XAxis.position and Legend.form values, stored as numbers as the app does.
    private static final int POSITION_TOP = 1;
    private static final int FORM_NONE = 1;
    private static final int FORM_EMPTY = 2;
    private static final int FORM_CIRCLE = 5;
    private static final int FORM_LINE = 6;

    /** The data shown; null until setData. */
    public LineData data;
    public final ViewPortHandler viewPortHandler = new ViewPortHandler();
    public final YAxis axisLeft = new YAxis();
    /** Maps values to pixels; every set is drawn through it. */
    public final Transformer leftAxisTransformer = new Transformer(viewPortHandler);
    /**
     * Jobs that need the chart's size, such as a MoveViewJob made before the first layout. They
     * are posted as soon as the chart has been laid out.
     */
    public final ArrayList<Runnable> pendingJobs = new ArrayList<>();

    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private String noDataText = "No chart data available.";
    private float visibleXRangeMaximum = Float.MAX_VALUE;

    /** The y range worked out by prepare() and drawn by onDraw(). */
    private float yMin;
    private float yMax;
    /** The room the x labels take, worked out by prepare(). */
    private float xLabelExtent;

    private final float pad = Utils.convertDpToPixel(4f);
    private final float labelTextSize = Utils.convertDpToPixel(10f);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /** A value pair turned into pixels; reused so that drawing does not allocate. */
    private final float[] point = new float[2];
    private final DecimalFormat plainNumber = new DecimalFormat("0.##");

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    // ------------------------------------------------------------------------------------------
    // Data

    public void setData(LineData data) {
        this.data = data;
        notifyDataChanged();
    }

    public LineData getData() {
        return data;
    }

    public LineData getLineData() {
        return data;
    }

    /**
     * Drops the data; the chart shows the no-data text.
     */
    public void clear() {
        data = null;
        invalidate();
    }

    /**
     * The text shown while there is no data.
     */
    public void setNoDataText(String text) {
        noDataText = text;
    }

    /**
     * Takes in changed data sets or entries: the bounds are worked out again from the sets, and
     * the chart is redrawn.
     */
    public void notifyDataChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    // ------------------------------------------------------------------------------------------
    // Parts and settings

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    /**
     * At most this many x units are in view at once; longer data is scrolled. The maximum also
     * holds for data set later.
     */
    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
    }

    /**
     * How many x units are in view: the data's x span, but at most the visible x range maximum.
     * 0 without data.
     */
    public float getVisibleXRange() {
        if (data == null || data.xMin > data.xMax) {
            return 0f;
        }
        return Math.min(data.xMax - data.xMin, visibleXRangeMaximum);
    }

    // This stand-in has no touch handling, and draws neither a grid background nor a border, so
    // the following settings are accepted and change nothing.

    public void setOnChartGestureListener(OnChartGestureListener listener) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    // ------------------------------------------------------------------------------------------
    // Looking up entries

    /**
     * The entry nearest to a point of the chart given in pixels: the nearest in x, and of the
     * entries at that x the one drawn nearest in y. Null when there is nothing to pick.
     */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (!prepare()) {
            return null;
        }
        float xValue = leftAxisTransformer.pixelToValueX(x);
        int bestSet = -1;
        float bestX = 0f;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int i = 0; i < data.dataSets.size(); i++) {
            for (Entry e : data.dataSets.get(i).entries) {
                float dx = Math.abs(e.x - xValue);
                if (dx > bestDx) {
                    continue;
                }
                float dy = Math.abs(toPixels(e.x, e.y)[1] - y);
                if (dx < bestDx || dy < bestDy) {
                    bestSet = i;
                    bestX = e.x;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        return bestSet < 0 ? null : new Highlight(bestX, bestSet);
    }

    // ------------------------------------------------------------------------------------------
    // Layout

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewPortHandler.setChartDimens(w, h);
        // The jobs held back for want of a size run after this layout pass.
        for (Runnable job : pendingJobs) {
            post(job);
        }
        pendingJobs.clear();
    }

    /**
     * Works out the y range, the margins the labels and the legend need, and the mapping of
     * values to pixels. Returns false when there are no entries, or no room to draw them in.
     */
    private boolean prepare() {
        if (data == null || data.yMin > data.yMax) {
            return false;
        }
        yMin = Float.isNaN(axisLeft.axisMinimum) ? data.yMin : axisLeft.axisMinimum;
        yMax = Float.isNaN(axisLeft.axisMaximum) ? data.yMax : axisLeft.axisMaximum;
        if (yMax <= yMin) {
            // A flat line (or a minimum set above the maximum) still needs some height.
            yMin -= 1f;
            yMax = yMin + 2f;
        }
        axisLeft.axisRange = yMax - yMin;
        if (viewPortHandler.chartWidth <= 0f || viewPortHandler.chartHeight <= 0f) {
            return false;
        }

        useLabelText(Paint.Align.LEFT);
        float labelHeight = textPaint.descent() - textPaint.ascent();
        // Labels are centred on their grid lines, so half a label sticks out above and below.
        float left = pad;
        float right = pad;
        float top = pad + labelHeight / 2f;
        float bottom = pad + labelHeight / 2f;
        if (axisLeft.enabled && axisLeft.drawLabels) {
            left += widestLabel(axisLeft, axisValues(axisLeft, yMin, yMax)) + pad;
        }
        if (axisRight.enabled && axisRight.drawLabels) {
            right += widestLabel(axisRight, axisValues(axisRight, yMin, yMax)) + pad;
        }
        xLabelExtent = 0f;
        if (xAxis.enabled && xAxis.drawLabels) {
            // Measured over the whole data, so that the margin stays put while the view scrolls.
            float widest = widestLabel(xAxis, axisValues(xAxis, data.xMin, data.xMax));
            double angle = Math.toRadians(xAxis.labelRotationAngle);
            xLabelExtent = pad + (float) (Math.abs(Math.sin(angle)) * widest
                    + Math.abs(Math.cos(angle)) * labelHeight);
            if (xAxis.position == POSITION_TOP) {
                top += xLabelExtent;
            } else {
                bottom += xLabelExtent;
            }
        }
        bottom += layoutLegend(null, 0f);
        viewPortHandler.restrainViewPort(left, top, right, bottom);
        RectF content = viewPortHandler.getContentRect();
        if (content.width() <= 0f || content.height() <= 0f) {
            return false;
        }
        float visible = getVisibleXRange();
        if (visible > 0f) {
            leftAxisTransformer.prepare(data.xMin, data.xMax, visible, yMin, yMax);
        } else {
            // A single x value is drawn in the middle of a window one unit wide.
            leftAxisTransformer.prepare(data.xMin - 0.5f, data.xMax + 0.5f, 1f, yMin, yMax);
        }
        return true;
    }

    /**
     * The values an axis labels between min and max: labelCount of them, evenly spread. With
     * granularity enabled, the steps are rounded up to whole multiples of the granularity and the
     * labels sit on those multiples.
     */
    private static float[] axisValues(AxisBase axis, float min, float max) {
        if (axis.labelCount < 1 || max < min) {
            return new float[0];
        }
        float step = axis.labelCount > 1 ? (max - min) / (axis.labelCount - 1) : 0f;
        float first = min;
        if (axis.granularityEnabled && axis.granularity > 0f) {
            float g = axis.granularity;
            // The small allowance keeps float noise (203.00002 for 203) from adding a whole step.
            step = (float) Math.ceil(step / g - 1e-3) * g;
            first = (float) Math.ceil(min / g - 1e-3) * g;
        }
        if (step <= 0f) {
            return first <= max ? new float[] {first} : new float[0];
        }
        int count = Math.max(0, (int) Math.floor((max - first) / step + 1e-3) + 1);
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = first + i * step;
        }
        return values;
    }

    private String label(AxisBase axis, float value) {
        if (axis.valueFormatter == null) {
            return plainNumber.format(value);
        }
        return String.valueOf(axis.valueFormatter.getAxisLabel(value, axis));
    }

    private float widestLabel(AxisBase axis, float[] values) {
        float widest = 0f;
        for (float v : values) {
            widest = Math.max(widest, textPaint.measureText(label(axis, v)));
        }
        return widest;
    }

    /**
     * Lays the legend out in rows across the chart, a symbol and a label per data set, and draws
     * it when a canvas is given. Returns the height of the rows.
     */
    private float layoutLegend(Canvas canvas, float top) {
        if (!legend.enabled || data == null || data.dataSets.isEmpty()) {
            return 0f;
        }
        textPaint.setTextSize(legend.textSize);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = legend.form == FORM_NONE ? 0f : Utils.convertDpToPixel(legend.formSize);
        float gap = Utils.convertDpToPixel(6f);
        float rowHeight = Math.max(textPaint.descent() - textPaint.ascent(), formSize) + pad;
        float x = pad;
        float y = top + pad;
        for (LineDataSet set : data.dataSets) {
            String text = set.label == null ? "" : set.label;
            float width = formSize + gap + textPaint.measureText(text);
            if (x > pad && x + width > getWidth() - pad) {
                x = pad;
                y += rowHeight;
            }
            if (canvas != null) {
                float centreY = y + rowHeight / 2f;
                drawForm(canvas, set, x, centreY, formSize);
                float baseline = centreY - (textPaint.ascent() + textPaint.descent()) / 2f;
                canvas.drawText(text, x + formSize + gap, baseline, textPaint);
            }
            x += width + 2f * gap;
        }
        return y + rowHeight - top;
    }

    private void drawForm(Canvas canvas, LineDataSet set, float x, float centreY, float size) {
        switch (legend.form) {
            case FORM_NONE:
            case FORM_EMPTY:
                break;
            case FORM_CIRCLE:
                fillPaint.setColor(set.getColor());
                canvas.drawCircle(x + size / 2f, centreY, size / 2f, fillPaint);
                break;
            case FORM_LINE:
                useStroke(set.getColor(), set.getLineWidth());
                canvas.drawLine(x, centreY, x + size, centreY, strokePaint);
                break;
            default:
                // The default form is a square.
                fillPaint.setColor(set.getColor());
                canvas.drawRect(x, centreY - size / 2f, x + size, centreY + size / 2f, fillPaint);
                break;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepare()) {
            if (data == null || data.yMin > data.yMax) {
                drawNoData(canvas);
            }
            return;
        }
        RectF content = viewPortHandler.getContentRect();
        drawYAxis(canvas, axisLeft, content.left, Paint.Align.RIGHT, content.left - pad);
        drawYAxis(canvas, axisRight, content.right, Paint.Align.LEFT, content.right + pad);
        drawXAxis(canvas);
        drawDataSets(canvas);
        float legendTop = content.bottom;
        if (xAxis.position != POSITION_TOP) {
            legendTop += xLabelExtent;
        }
        layoutLegend(canvas, legendTop);
        drawDescription(canvas);
    }

    private void drawNoData(Canvas canvas) {
        if (noDataText == null || noDataText.isEmpty()) {
            return;
        }
        textPaint.setTextSize(Utils.convertDpToPixel(12f));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float lineX, Paint.Align align, float labelX) {
        if (!axis.enabled) {
            return;
        }
        RectF content = viewPortHandler.getContentRect();
        useLabelText(align);
        float centring = -(textPaint.ascent() + textPaint.descent()) / 2f;
        for (float v : axisValues(axis, yMin, yMax)) {
            float y = toPixels(0f, v)[1];
            if (axis.drawGridLines) {
                useGrid(axis);
                canvas.drawLine(content.left, y, content.right, y, strokePaint);
            }
            if (axis.drawLabels) {
                canvas.drawText(label(axis, v), labelX, y + centring, textPaint);
            }
        }
        if (axis.drawAxisLine) {
            useStroke(axis.axisLineColor, axis.axisLineWidth);
            canvas.drawLine(lineX, content.top, lineX, content.bottom, strokePaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.enabled) {
            return;
        }
        RectF content = viewPortHandler.getContentRect();
        boolean top = xAxis.position == POSITION_TOP;
        // Only the values both in view and within the data get labels, so that a formatter that
        // looks values up is never asked about one outside its data.
        float lowest = Math.max(data.xMin, leftAxisTransformer.pixelToValueX(content.left));
        float highest = Math.min(data.xMax, leftAxisTransformer.pixelToValueX(content.right));
        float anchorY = top ? content.top - pad : content.bottom + pad;
        for (float v : axisValues(xAxis, lowest, highest)) {
            float x = toPixels(v, 0f)[0];
            if (xAxis.drawGridLines) {
                useGrid(xAxis);
                canvas.drawLine(x, content.top, x, content.bottom, strokePaint);
            }
            if (xAxis.drawLabels) {
                drawXLabel(canvas, label(xAxis, v), x, anchorY, !top);
            }
        }
        if (xAxis.drawAxisLine) {
            float lineY = top ? content.top : content.bottom;
            useStroke(xAxis.axisLineColor, xAxis.axisLineWidth);
            canvas.drawLine(content.left, lineY, content.right, lineY, strokePaint);
        }
    }

    /**
     * Writes an x label at its tick, below or above the content. A turned label ends at the tick
     * and runs away from the content.
     */
    private void drawXLabel(Canvas canvas, String text, float x, float anchorY, boolean below) {
        float angle = xAxis.labelRotationAngle;
        if (angle == 0f) {
            useLabelText(Paint.Align.CENTER);
            float baseline = below ? anchorY - textPaint.ascent() : anchorY - textPaint.descent();
            canvas.drawText(text, x, baseline, textPaint);
            return;
        }
        useLabelText(below == (angle < 0f) ? Paint.Align.RIGHT : Paint.Align.LEFT);
        canvas.save();
        canvas.rotate(angle, x, anchorY);
        canvas.drawText(text, x, anchorY - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        canvas.restore();
    }

    private void drawDataSets(Canvas canvas) {
        RectF content = viewPortHandler.getContentRect();
        float radius = Utils.convertDpToPixel(3f);
        canvas.save();
        canvas.clipRect(content);
        for (LineDataSet set : data.dataSets) {
            if (set.entries.isEmpty()) {
                continue;
            }
            path.reset();
            boolean first = true;
            for (Entry e : set.entries) {
                float[] p = toPixels(e.x, e.y);
                if (first) {
                    path.moveTo(p[0], p[1]);
                    first = false;
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            useStroke(set.getColor(), set.getLineWidth());
            canvas.drawPath(path, strokePaint);

            if (set.isDrawCirclesEnabled() || set.isDrawValuesEnabled()) {
                fillPaint.setColor(set.getColor());
                useLabelText(Paint.Align.CENTER);
                for (Entry e : set.entries) {
                    float[] p = toPixels(e.x, e.y);
                    if (set.isDrawCirclesEnabled()) {
                        canvas.drawCircle(p[0], p[1], radius, fillPaint);
                    }
                    if (set.isDrawValuesEnabled()) {
                        canvas.drawText(plainNumber.format(e.y), p[0], p[1] - radius - pad, textPaint);
                    }
                }
            }
        }
        canvas.restore();
    }

    private void drawDescription(Canvas canvas) {
        if (description == null || !description.enabled
                || description.text == null || description.text.isEmpty()) {
            return;
        }
        RectF content = viewPortHandler.getContentRect();
        textPaint.setTextSize(description.textSize);
        textPaint.setColor(description.textColor);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.text, content.right - pad,
                content.bottom - pad - textPaint.descent(), textPaint);
    }

    // ------------------------------------------------------------------------------------------
    // Helpers

    /** The pixels of a value pair, in the shared point array (valid until the next call). */
    private float[] toPixels(float x, float y) {
        point[0] = x;
        point[1] = y;
        leftAxisTransformer.pointValuesToPixel(point);
        return point;
    }

    private void useLabelText(Paint.Align align) {
        textPaint.setTextSize(labelTextSize);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(align);
    }

    private void useStroke(int color, float width) {
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(width);
        strokePaint.setPathEffect(null);
    }

    private void useGrid(AxisBase axis) {
        strokePaint.setColor(axis.gridColor);
        strokePaint.setStrokeWidth(1f);
        strokePaint.setPathEffect(axis.gridDashPathEffect);
    }
}
