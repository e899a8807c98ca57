package unnamed;

import android.widget.SeekBar;

import cn.dalbenor.tsensor.activity.Activity_AddDevice;

/** Kind 0: the add-sensor screen's range bar, which sets the RSSI floor of the list. */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final Object target;
    public final int kind;

    public SeekBarListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (kind) {
            case 0:
                ((Activity_AddDevice) target).refreshRange();
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
