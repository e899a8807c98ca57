/*
 * Toggles the tick on the tapped row of one of four bulk screens, chosen by kind, and redraws that
 * screen's list.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import cn.dalbenor.tsensor.activity.Activity_BulkExportSensorData;
import cn.dalbenor.tsensor.activity.Activity_BulkOTA;
import cn.dalbenor.tsensor.activity.Activity_BulkReadAndClearFlashMemory;
import cn.dalbenor.tsensor.activity.Activity_ConfigureAllNearbyDevices;

/**
 * A tap on a bulk screen's row (kind 0 export, 1 firmware update, 2 flash read, 3 configure-all)
 * ticks or unticks that sensor.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Picks both the cast and the list used in onItemClick. A kind outside 0..3 does nothing, and
     * activity must be the screen that matches kind, or the cast throws.
     */
    public final int kind;
    public final Object activity;

    public ItemClickListener(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * position indexes the screen's backing list directly, so that list must stay in the same
     * order as the rows its adapter shows.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0: {
                Activity_BulkExportSensorData bulk = (Activity_BulkExportSensorData) activity;
                // The cast takes every element of sensors to be a DeviceRecord.
                DeviceRecord record = (DeviceRecord) bulk.sensors.get(position);
                record.selected = !record.selected;
                // Without this call the flag changes but the row keeps its old tick until
                // something else redraws the list.
                bulk.sensorAdapter.notifyDataSetChanged();
                break;
            }
            case 1: {
                Activity_BulkOTA screen = (Activity_BulkOTA) activity;
                DeviceRecord record = screen.deviceItems.get(position);
                record.selected = !record.selected;
                screen.deviceAdapter.notifyDataSetChanged();
                break;
            }
            case 2: {
                Activity_BulkReadAndClearFlashMemory screen = (Activity_BulkReadAndClearFlashMemory) activity;
                DeviceRecord record = screen.deviceItems.get(position);
                record.selected = !record.selected;
                screen.deviceAdapter.notifyDataSetChanged();
                break;
            }
            case 3: {
                Activity_ConfigureAllNearbyDevices screen = (Activity_ConfigureAllNearbyDevices) activity;
                DeviceRecord record = (DeviceRecord) screen.deviceList.get(position);
                record.selected = !record.selected;
                screen.deviceAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
