package unnamed;

import android.app.AlertDialog;
import android.view.View;

import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.activity.Activity_Setting;

/**
 * Holds Activity_Setting for its dialogs. Kind 0 watches the lower-limit field: left empty, it
 * says the allowed range, and the dialog's button puts the default back (SettingsDialogClickListener).
 */
public final class SettingsHolder implements View.OnFocusChangeListener {
    public final Activity_Setting activity;
    public final int kind;

    public SettingsHolder(Activity_Setting activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (kind == 0 && !hasFocus && activity.lowerLimitEdit.getText().toString().trim().isEmpty()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.TemperatureLowerLimit1)
                    .setMessage(R.string.TemperatureLowerLimit2)
                    .setCancelable(false)
                    .setPositiveButton(R.string.btnConfirmText, new SettingsDialogClickListener(this, 0))
                    .show();
        }
    }
}
