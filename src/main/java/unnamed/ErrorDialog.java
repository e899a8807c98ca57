package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** An input-error message with one button; the listener hears whether it was confirmed or dismissed. */
public final class ErrorDialog {
    public final Context context;
    public final DialogListener listener;
    public String title;
    public String message;

    public ErrorDialog(Context context, DialogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void setTitleAndMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public final void show() {
        // Back or a tap outside counts as dismissed; the button counts as confirmed only.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> listener.onConfirm())
                .setOnCancelListener(dialog -> listener.onDismiss())
                .show();
    }
}
