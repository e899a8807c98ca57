package unnamed;

import cn.dalbenor.tsensor.customized_control.my_seekbar.RangeSeekBar;

/** Hears a RangeSeekBar: every change of its two values, and the start and end of a drag. */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
