/*
 * Two float values live in view pixels through toX and toValue, which map between a value and a
 * point on a track inset by one thumb radius on each side. A touch picks the nearer thumb,
 * moveThumb snaps and bounds it, and the listener hears start, each change (true for user moves)
 * and stop. setRange and setValue clamp the stored values into [min, max]; setValue also snaps and
 * reports with false. onDraw uses the same 16 dp indicator band and thumb radius that onMeasure
 * counts, so the two must change together.
 */
package cn.dalbenor.tsensor.customized_control.my_seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

import unnamed.OnRangeChangedListener;

/**
 * A horizontal bar with two thumbs choosing a range [left, right] within [min, max]. Tick mark
 * texts are spread evenly under the bar; the ones inside the chosen range take their own colour.
 */
public class RangeSeekBar extends View {
    /** The smallest allowed distance between the two values. */
    public float minInterval;
    /** Number of equal steps the values snap to; 0 lets them move freely. */
    public int stepCount;

    private float min = 0.0f;
    private float max = 100.0f;
    private float leftValue = 0.0f;
    private float rightValue = 100.0f;
    private int progressColor = Color.parseColor("#008c8c");
    private int trackColor = Color.parseColor("#d3d3d3");
    private int tickMarkTextColor = Color.parseColor("#808080");
    private int tickMarkInRangeTextColor = Color.parseColor("#008c8c");
    private CharSequence[] tickMarkTextArray;
    private DecimalFormat indicatorFormat = new DecimalFormat("0");
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, read once; every size here is a dp count times it, so the 10 dp thumb radius
     * is 20 px at density 2.
     */
    private final float density;
    // The thumb being dragged: 1 left, 2 right, 0 none.
    private int dragging;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setTickMarkInRangeTextColor(int color) {
        tickMarkInRangeTextColor = color;
        invalidate();
    }

    public void setTickMarkTextArray(CharSequence[] texts) {
        tickMarkTextArray = texts;
        invalidate();
    }

    public void setIndicatorTextDecimalFormat(String pattern) {
        // No redraw here; the new pattern shows the next time an indicator is drawn during a drag.
        indicatorFormat = new DecimalFormat(pattern);
    }

    /** Sets the ends of the bar; the current values are kept inside them. */
    public void setRange(float min, float max, float minInterval, int stepCount) {
        this.min = min;
        this.max = max;
        this.minInterval = minInterval;
        this.stepCount = stepCount;
        // Values are only clamped here, not snapped to the new steps, so a thumb may sit between
        // steps until it moves or setValue is called.
        leftValue = clamp(leftValue);
        rightValue = clamp(rightValue);
        invalidate();
    }

    /** Places both thumbs (kept inside the range) and tells the listener, not as the user's change. */
    public void setValue(float left, float right) {
        leftValue = snap(clamp(left));
        rightValue = snap(clamp(right));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, false);
        }
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private float snap(float value) {
        if (stepCount <= 0) {
            return value;
        }
        // With 4 steps over 0..100 each step is 25: 37 becomes 0 + round(1.48) * 25 = 25, and 40
        // becomes 50.
        float step = (max - min) / stepCount;
        return min + Math.round((value - min) / step) * step;
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackWidth() {
        // At least 1 px, so toValue never divides by zero while the view has no width yet.
        return Math.max(1.0f, getWidth() - getPaddingRight() - thumbRadius() - trackStart());
    }

    private float toX(float value) {
        // Over 0..100 on a 400 px track, 25 lands 100 px past trackStart; when max equals min both
        // thumbs sit at the start.
        return trackStart() + (max > min ? (value - min) / (max - min) : 0.0f) * trackWidth();
    }

    private float toValue(float x) {
        // The inverse of toX, clamped so a touch past either end of the track gives min or max.
        return clamp(min + (x - trackStart()) / trackWidth() * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the indicator text above the thumbs, the thumbs, and the tick texts below.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 16 * density + 2 * thumbRadius() + 20 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 16 dp band above the thumbs holds the indicator text.
        float centerY = getPaddingTop() + 16 * density + thumbRadius();
        float leftX = toX(leftValue);
        float rightX = toX(rightValue);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3 * density);
        paint.setColor(trackColor);
        canvas.drawLine(trackStart(), centerY, trackStart() + trackWidth(), centerY, paint);
        paint.setColor(progressColor);
        canvas.drawLine(leftX, centerY, rightX, centerY, paint);
        // Each thumb is a white disc with a 1 dp outline in the track colour; the style goes back
        // to FILL for the next disc.
        for (float x : new float[]{leftX, rightX}) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, centerY, thumbRadius(), paint);
            paint.setColor(trackColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1 * density);
            canvas.drawCircle(x, centerY, thumbRadius(), paint);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        if (tickMarkTextArray != null && tickMarkTextArray.length > 0) {
            int count = tickMarkTextArray.length;
            for (int i = 0; i < count; i++) {
                // Five texts on a 400 px track sit 100 px apart from its start; a single text sits
                // at the start.
                float x = count == 1 ? trackStart() : trackStart() + trackWidth() * i / (count - 1);
                // In range is judged by pixel position between the thumbs, not by value.
                paint.setColor(x >= leftX && x <= rightX ? tickMarkInRangeTextColor : tickMarkTextColor);
                canvas.drawText(tickMarkTextArray[i].toString(), x, centerY + thumbRadius() + 16 * density, paint);
            }
        }
        if (dragging != 0) {
            paint.setColor(tickMarkTextColor);
            float value = dragging == 1 ? leftValue : rightValue;
            canvas.drawText(indicatorFormat.format(value), dragging == 1 ? leftX : rightX, centerY - thumbRadius() - 4 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar consumes nothing, so the touch goes on to other views.
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie, the right one when touched to its right.
                float toLeft = Math.abs(x - toX(leftValue));
                float toRight = Math.abs(x - toX(rightValue));
                // When both thumbs share one position, a touch to their left takes the left thumb
                // and any other touch the right one.
                dragging = toLeft < toRight || (toLeft == toRight && x < toX(leftValue)) ? 1 : 2;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once a thumb is held.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    // Start is reported before the first moveThumb, so the listener hears it ahead
                    // of any change.
                    listener.onStartTrackingTouch(this, dragging == 1);
                }
                moveThumb(x);
                // Returning true asks for the rest of the gesture's MOVE and UP events.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != 0) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    moveThumb(x);
                    // The thumb is read before dragging is cleared; the redraw then drops the
                    // indicator.
                    boolean isLeft = dragging == 1;
                    dragging = 0;
                    invalidate();
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, isLeft);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    // A thumb cannot pass the other one or come nearer to it than minInterval.
    private void moveThumb(float x) {
        float value = snap(toValue(x));
        if (dragging == 1) {
            // With right at 60 and minInterval 10, a left drag to 80 stops at 50.
            leftValue = Math.min(value, rightValue - minInterval);
        } else {
            rightValue = Math.max(value, leftValue + minInterval);
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, true);
        }
    }
}
