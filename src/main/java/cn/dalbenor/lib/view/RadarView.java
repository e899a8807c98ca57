package cn.dalbenor.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import unnamed.RadarDirection;

public class RadarView extends FrameLayout {
    private static final int DEFAULT_SIZE = 317;

    public boolean isScanning;

    public int angle;
    public RadarDirection direction;
    public Paint mPaint;
    public Matrix matrix;
    public final int primaryColor;
    public final int secondaryColor;
    public int size;

    {
        isScanning = false;

        angle = 0;

        direction = RadarDirection.CLOCK_WISE;

        primaryColor = Color.parseColor("#006666");
        secondaryColor = Color.parseColor("#f8f8f8");

        size = DEFAULT_SIZE;
    }

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RadarView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        initPaint();
    }

    /**
     * Rebuilds the sweep shader around the centre of a size by size view, which is what onMeasure
     * gives, so it holds before the view is first measured too.
     */
    public final void initPaint() {
        setBackgroundColor(Color.TRANSPARENT);

        mPaint = new Paint();
        mPaint.setColor(primaryColor);
        mPaint.setAntiAlias(true);

        SweepGradient shader = new SweepGradient(size / 2, size / 2,
                secondaryColor, primaryColor);
        mPaint.setShader(shader);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Rotation comes only from matrix, which this class does not assign itself.
        canvas.concat(matrix);
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getMeasuredWidth() / 2, mPaint);
        super.onDraw(canvas);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always square at size pixels; the parent's measure specs are ignored.
        setMeasuredDimension(size, size);
    }

    public void setDirection(RadarDirection direction) {
        this.direction = direction;
    }

    /**
     * The argument is in dp and is rounded to pixels, e.g. 110 dp at density 2.0 gives (int)(220 +
     * 0.5) = 220 px. The paint is rebuilt after the size changes, and a relayout applies it.
     */
    public void setViewSize(int size) {
        Context context = getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.size = (int) (size * metrics.density + 0.5F);

        initPaint();
        requestLayout();
    }
}
