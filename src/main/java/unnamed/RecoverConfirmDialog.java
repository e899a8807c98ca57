package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/** Asks before a deleted sensor is recovered; OK calls the listener's onConfirm, cancel its onDismiss. */
public class RecoverConfirmDialog {
    public final AlertDialog.Builder builder;

    public RecoverConfirmDialog(Context context, DialogListener listener) {
        builder = new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onConfirm())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onDismiss());
    }

    public void setTitleAndMessage(String title, String message) {
        builder.setTitle(title).setMessage(message);
    }

    public void show() {
        builder.show();
    }
}
