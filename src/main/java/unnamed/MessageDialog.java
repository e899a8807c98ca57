package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ImageView;

/** A message with an icon the caller sets, closed by OK. */
public class MessageDialog {
    public final ImageView iconView;
    public final AlertDialog.Builder builder;

    public MessageDialog(Context context) {
        iconView = new ImageView(context);
        builder = new AlertDialog.Builder(context).setView(iconView).setPositiveButton(android.R.string.ok, null);
    }

    public void setTitleAndMessage(String title, String message) {
        builder.setTitle(title).setMessage(message);
    }

    public void show() {
        builder.show();
    }
}
