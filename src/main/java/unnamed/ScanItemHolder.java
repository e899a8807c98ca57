package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** The views of one row of the nearby-sensor list (DeviceListAdapter mode 0). */
public final class ScanItemHolder {
    public RelativeLayout row;
    public ImageView iconView;
    public ImageView levelView;
    public TextView nameView;
    public TextView addressView;
}
