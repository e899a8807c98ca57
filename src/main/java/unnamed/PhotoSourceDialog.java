package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import cn.dalbenor.tsensor.R;

/** Camera or album for a sensor's picture; the choice goes to PhotoPickListener (0 camera, 1 album). */
public final class PhotoSourceDialog {
    public final Activity activity;
    public final PhotoPickListener listener;

    public PhotoSourceDialog(Activity activity, PhotoPickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        String[] items = {activity.getString(R.string.take_photo), activity.getString(R.string.choose_from_album)};
        new AlertDialog.Builder(activity).setItems(items, listener).show();
    }
}
