/*
 * Plain holder for the views of one sensor-list row. It has no behaviour, so whatever builds the
 * row must look up and assign each field it uses; any field left unassigned stays null.
 */
package unnamed;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalbenor.tsensor.customized_control.CircleImageView;

/** The views of one row of the sensor list. */
public class SensorViewHolder {
    public TextView nameView, macView, firmwareView, statusView, batteryView, rssiView, label2View;
    public TextView value1View, value2View, value3View, value4View;
    public TextView arrow1View, arrow2View, arrow3View, arrow4View;
    public ImageView iconView, unitIconView, alarmIconView, batteryIconView, rssiIconView;
    /**
     * CircleImageView comes from the app's own control package, not from the Android widget set.
     */
    public CircleImageView avatarView;
    public Button upgradeButton;
    public LinearLayout rootLayout;
    public RelativeLayout batteryLayout, layout2, layout3, layout4;
}
