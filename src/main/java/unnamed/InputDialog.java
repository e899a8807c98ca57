/*
 * Builds and shows an alert dialog around one text field. setButtonTexts must run before show,
 * because the labels are read only when the dialog is built; a tap on either button goes to the
 * listener as onConfirm or onDismiss.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

/** A text field with a confirm and a cancel button, reporting to its listener. */
public final class InputDialog {
    public final Activity activity;
    public final DialogListener listener;
    public final EditText input;
    public String confirmText;
    public String cancelText;

    public InputDialog(Activity activity, DialogListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.input = new EditText(activity);
    }

    public void setButtonTexts(String confirm, String cancel) {
        confirmText = confirm;
        cancelText = cancel;
    }

    /**
     * The listener is told only which button was pressed, so the caller reads the typed text from
     * input itself.
     */
    public void show() {
        new AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton(confirmText, (dialog, which) -> listener.onConfirm())
                .setNegativeButton(cancelText, (dialog, which) -> listener.onDismiss())
                .show();
    }
}
