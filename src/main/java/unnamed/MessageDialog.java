package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ImageView;

/** A message with an icon the caller sets, closed by OK; OK also goes to the listener when one is given. */
public class MessageDialog {
    public interface OnConfirmListener {
        void onConfirm(Context context);
    }

    public final ImageView iconView;
    public final AlertDialog.Builder builder;

    public MessageDialog(Context context) {
        this(context, null);
    }

    public MessageDialog(Context context, OnConfirmListener listener) {
        iconView = new ImageView(context);
        builder = new AlertDialog.Builder(context).setView(iconView).setPositiveButton(android.R.string.ok,
                listener == null ? null : (dialog, which) -> listener.onConfirm(context));
    }

    public void setTitleAndMessage(String title, String message) {
        builder.setTitle(title).setMessage(message);
    }

    public void show() {
        builder.show();
    }
}
