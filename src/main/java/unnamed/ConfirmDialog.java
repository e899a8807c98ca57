package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import cn.dalbenor.tsensor.R;

/** Leaving the app: to the home screen (code 1) or exit (code 2), given to onSettingClick; or cancel. */
public final class ConfirmDialog {
    public final Context context;
    public final SettingClickListener listener;

    public ConfirmDialog(Context context, SettingClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void show() {
        new AlertDialog.Builder(context)
                .setTitle("Exit")
                .setPositiveButton("Exit", (dialog, which) -> listener.onSettingClick(2))
                .setNeutralButton("Home screen", (dialog, which) -> listener.onSettingClick(1))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
