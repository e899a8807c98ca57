package unnamed;

import android.widget.SeekBar;

import cn.dalbenor.tsensor.activity.Activity_ConfigureAllNearbyDevices;

/** Kind 2: the configure-all screen's signal threshold moved, so its label follows. */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final Object target;
    public final int kind;

    public SeekBarListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (kind == 2) {
            ((Activity_ConfigureAllNearbyDevices) target).updatePowerLabel();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
