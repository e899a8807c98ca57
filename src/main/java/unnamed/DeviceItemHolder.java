package unnamed;

import android.widget.CheckBox;
import android.widget.TextView;

import cn.dalbenor.tsensor.customized_control.CircleImageView;

/** The views of one row of a pick-sensors list (DeviceListAdapter mode 1). */
public final class DeviceItemHolder {
    public CircleImageView iconView;
    public CheckBox checkBox;
    public TextView nameView;
    public TextView addressView;
}
