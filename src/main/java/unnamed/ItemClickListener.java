package unnamed;

import android.view.View;
import android.widget.AdapterView;

import cn.dalbenor.tsensor.activity.Activity_BulkReadAndClearFlashMemory;
import cn.dalbenor.tsensor.activity.Activity_ConfigureAllNearbyDevices;

/** A tap on a pick-sensors row ticks or unticks that sensor: kind 2 the bulk flash screen, 3 configure-all. */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object activity;

    public ItemClickListener(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceListAdapter adapter;
        DeviceRecord record;
        if (kind == 2) {
            Activity_BulkReadAndClearFlashMemory screen = (Activity_BulkReadAndClearFlashMemory) activity;
            record = screen.deviceItems.get(position);
            adapter = screen.deviceAdapter;
        } else {
            Activity_ConfigureAllNearbyDevices screen = (Activity_ConfigureAllNearbyDevices) activity;
            record = (DeviceRecord) screen.deviceList.get(position);
            adapter = screen.deviceAdapter;
        }
        record.selected = !record.selected;
        adapter.notifyDataSetChanged();
    }
}
