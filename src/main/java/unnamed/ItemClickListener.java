package unnamed;

import android.view.View;
import android.widget.AdapterView;

import cn.dalbenor.tsensor.activity.Activity_BulkExportSensorData;

/** Kind 0: a tap on a bulk export row ticks or unticks that sensor. */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object activity;

    public ItemClickListener(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0: {
                Activity_BulkExportSensorData bulk = (Activity_BulkExportSensorData) activity;
                DeviceRecord record = (DeviceRecord) bulk.sensors.get(position);
                record.selected = !record.selected;
                bulk.sensorAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
