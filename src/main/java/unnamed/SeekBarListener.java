package unnamed;

import android.widget.SeekBar;

import cn.dalbenor.tsensor.activity.Activity_AddDevice;
import cn.dalbenor.tsensor.activity.Activity_BulkOTA;
import cn.dalbenor.tsensor.activity.Activity_ConfigureAllNearbyDevices;

/** Kind 0: the add-sensor screen's range bar, which sets the RSSI floor of the list. Kind 1: the bulk update's RSSI bar. Kind 2: configure-all's TX power bar. */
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
            case 1:
                ((Activity_BulkOTA) target).updateOffsetLabel();
                break;
            case 2:
                ((Activity_ConfigureAllNearbyDevices) target).updateRssiLabel();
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
