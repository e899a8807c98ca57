/*
 * Builds the exit confirmation once in the constructor, so show can be called again on the same
 * dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import cn.dalbenor.tsensor.R;

/** Asks before leaving the app: leaving stops the recording. */
public final class ExitDialog {
    public final AlertDialog dialog;

    public ExitDialog(Context context, DialogInterface.OnClickListener onExit) {
        // The positive button runs the caller's listener; cancel has none, so it only closes the
        // dialog.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.str_exit_title)
                .setMessage(R.string.str_exit_message)
                .setPositiveButton(R.string.str_ok, onExit)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
