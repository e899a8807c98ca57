package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import cn.dalbenor.tsensor.R;

/** A message with one OK button; OK goes to the listener. */
public final class MessageDialog {
    public interface OnConfirmListener {
        void onConfirm(Context context);
    }

    public final Context context;
    public final OnConfirmListener listener;
    public AlertDialog dialog;
    private String title;
    private String message;

    public MessageDialog(Context context, OnConfirmListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setTitleAndMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public void show() {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.str_ok, (d, which) -> listener.onConfirm(context))
                .create();
        dialog.show();
    }
}
