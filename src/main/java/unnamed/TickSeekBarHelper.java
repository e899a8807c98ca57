/*
 * Extends the progress-bar helper with a seek bar's thumb and tick mark. loadFromAttributes reads
 * the thumb, the tick drawable and an optional tick tint list and mode. applyTickTint puts any
 * explicit tint on a mutated tick drawable. drawTickMarks paints one tick per step across the
 * padded track. The hasTick flags record whether a tint was given, so a tint that was never set
 * leaves the drawable's own tint alone.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public final class TickSeekBarHelper extends ProgressBarHelper {
	public Drawable tickMark;
	public final SeekBarView seekBar;
	public ColorStateList tickTintList = null;
	public PorterDuff.Mode tickTintMode = null;
	/**
	 * Set only when the matching attribute is present; applyTickTint checks them before tinting.
	 */
	public boolean hasTickTintList = false;
	public boolean hasTickTintMode = false;


	public TickSeekBarHelper(SeekBarView seekbar) {
		super(0, seekbar);
		this.seekBar = seekbar;
	}

	@Override
	public final void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
		super.loadFromAttributes(attrs, 2130969574);
		TintTypedArray a = TintTypedArray.obtainStyledAttributes(this.seekBar.getContext(), attrs, StyleableArrays.AppCompatSeekBar, 2130969574);
		TypedArray attrsArray = (TypedArray) a.wrapped;

		ViewAttributeUtils.saveAttributes(this.seekBar, this.seekBar.getContext(), StyleableArrays.AppCompatSeekBar, attrs, (TypedArray) a.wrapped, 2130969574);

		Drawable drawable = a.getDrawable(0);
		if (drawable != null) {
			this.seekBar.setThumb(drawable);
		}

		Drawable newTickMark = a.getDrawableIfKnown(1);
		Drawable oldTickMark = this.tickMark;
		// The old tick's callback is cleared so it stops invalidating the seek bar once replaced.
		if (oldTickMark != null) {
			oldTickMark.setCallback(null);
		}

		this.tickMark = newTickMark;
		if (newTickMark != null) {
			newTickMark.setCallback(this.seekBar);
			DrawableLayoutCompat.setTintList(newTickMark, ViewTintHelper.getTintList(this.seekBar));
			// A stateful tick is given the seek bar's current drawable state so it draws in the
			// right state at once.
			if (newTickMark.isStateful()) {
				newTickMark.setState(this.seekBar.getDrawableState());
			}

			this.applyTickTint();
		}

		this.seekBar.invalidate();

		// Index 3 holds the tint mode and index 2 the tint list; each flag is raised only if its
		// value is present.
		if (attrsArray.hasValue(3)) {
			this.tickTintMode = TintModes.parseTintMode(attrsArray.getInt(3, -1), this.tickTintMode);
			this.hasTickTintMode = true;
		}

		if (attrsArray.hasValue(2)) {
			this.tickTintList = a.getColorStateList(2);
			this.hasTickTintList = true;
		}

		a.recycle();
		// Tint is applied again here because the tint attributes are read after the first
		// applyTickTint call above.
		this.applyTickTint();

	}

	public final void applyTickTint() {
		Drawable current = this.tickMark;
		if (current != null && (this.hasTickTintList || this.hasTickTintMode)) {
			// The drawable is mutated so the tint does not reach other drawables that share the
			// same constant state.
			this.tickMark = current.mutate();
			if (this.hasTickTintList) {
				DrawableTintCompat.setTintList(this.tickMark, this.tickTintList);
			}

			if (this.hasTickTintMode) {
				DrawableTintCompat.setTintMode(this.tickMark, this.tickTintMode);
			}

			if (this.tickMark.isStateful()) {
				this.tickMark.setState(this.seekBar.getDrawableState());
			}
		}

	}


	public final void drawTickMarks(Canvas canvas) {
		if (tickMark != null) {
			int count = seekBar.getMax();
			// A max of 0 or 1 draws no ticks.
			if (count > 1) {
				int w = tickMark.getIntrinsicWidth();
				int h = tickMark.getIntrinsicHeight();
				// A negative intrinsic size means the drawable has none; the half extent then
				// falls back to 1, giving a 2-pixel tick.
				int halfW = w >= 0 ? w / 2 : 1;
				int halfH = h >= 0 ? h / 2 : 1;
				tickMark.setBounds(-halfW, -halfH, halfW, halfH);
				float segmentWidth = ((float) (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight())) / (float) count;
				int saveCount = canvas.save();
				canvas.translate((float) seekBar.getPaddingLeft(), (float) (seekBar.getHeight() / 2));

				// The loop runs count+1 times so ticks sit at both ends; e.g. max 4 on a 400-pixel
				// track draws ticks at 0, 100, 200, 300 and 400.
				for (int i = 0; i <= count; ++i) {
					tickMark.draw(canvas);
					canvas.translate(segmentWidth, 0.0F);
				}

				// Undoes the translations so later drawing is not shifted.
				canvas.restoreToCount(saveCount);
			}
		}
	}
}
