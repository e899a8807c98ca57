package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

import cn.dalbenor.tsensor.R;

// Rating widget whose star slots can be sized from a bitmap.
// Extends `RatingBar` and composes a `ProgressHelper` that holds that bitmap.
public final class BitmapRatingBar extends RatingBar
{
	// Helper holding the bitmap used for measuring.
	public final ProgressHelper helper;

	public BitmapRatingBar(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs, R.attr.ratingBarStyle);
		WidgetHelper.apply(this, this.getContext());
		this.helper = new ProgressHelper(0, this);
		this.helper.init(attrs, R.attr.ratingBarStyle);
	}

	@Override
	public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// super.onMeasure runs first so getMeasuredHeight is valid below. Without a bitmap, the
		// default size stays.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Resize the view so each star slot matches the bitmap width.
		Bitmap strip = (Bitmap) this.helper.bitmap;
		if (strip != null)
		{
			int totalW = strip.getWidth() * this.getNumStars();
			// resolveSizeAndState fits the width to the parent's spec. A 24-pixel bitmap with 5
			// stars asks for 120.
			this.setMeasuredDimension(View.resolveSizeAndState(totalW, widthMeasureSpec, 0), this.getMeasuredHeight());
		}
	}
}
