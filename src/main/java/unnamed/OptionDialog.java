package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** The temperature unit chooser: Celsius (code 1) or Fahrenheit (code 2), given to onUnitChosen. */
public final class OptionDialog {
    public final Context context;
    public final SettingClickListener listener;

    public OptionDialog(Context context, SettingClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void show() {
        String[] units = {context.getString(2131886685), context.getString(2131886686)};
        // AppSettings2.useCelsius true means Celsius is in use.
        int checked = AppSettings2.useCelsius ? 0 : 1;
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(units, checked, (dialog, which) -> {
                    listener.onUnitChosen(which + 1);
                    dialog.dismiss();
                })
                .show();
    }
}
