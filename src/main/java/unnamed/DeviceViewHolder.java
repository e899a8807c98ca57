package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of one row of the deleted sensors' list. */
public final class DeviceViewHolder {
    public ImageView icon;
    public TextView nameText;
    public TextView addressText;
}
