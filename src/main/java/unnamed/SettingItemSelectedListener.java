/*
 * Copies the spinner position into the temperatureUnit of Activity_Setting's device record as soon
 * as a selection is made; only kind 0 acts, and any other kind ignores selections.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import cn.dalbenor.tsensor.activity.Activity_Setting;

/** Kind 0: the unit spinner of Activity_Setting; the chosen index is the record's temperatureUnit. */
public final class SettingItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Activity_Setting activity;

    public SettingItemSelectedListener(int kind, Activity_Setting activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A null device means no record is loaded, so the selection is dropped instead of failing;
        // position 0 stores unit 0, position 1 stores unit 1.
        if (kind == 0 && activity.device != null) {
            activity.device.temperatureUnit = position;
        }
    }

    /**
     * Clearing the selection leaves the stored unit as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
