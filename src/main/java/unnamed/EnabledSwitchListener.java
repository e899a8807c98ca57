/*
 * Keeps the settings screen's enabled switch in the DeviceRecord it shows; that field is not
 * stored, so the choice lasts only for the session.
 */
package unnamed;

import android.widget.CompoundButton;

import cn.dalbenor.tsensor.activity.Activity_Setting;

/** The enabled switch of Activity_Setting, kept in the record it shows. */
public final class EnabledSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final Activity_Setting activity;

    public EnabledSwitchListener(Activity_Setting activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // A change made before any record is shown is ignored.
        if (activity.device != null) {
            activity.device.enabled = isChecked;
        }
    }
}
