package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import cn.dalbenor.tsensor.activity.Activity_BulkExportSensorData;

/** Kind 0: the day picked for the bulk export's start or end; the time of day is left as it is. */
public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final Object activity;
    public final boolean isStart;
    public final int kind;

    public DateSetListener(Object activity, boolean isStart, int kind) {
        this.activity = activity;
        this.isStart = isStart;
        this.kind = kind;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        switch (kind) {
            case 0: {
                Activity_BulkExportSensorData bulk = (Activity_BulkExportSensorData) activity;
                (isStart ? bulk.startCalendar : bulk.endCalendar).set(year, month, dayOfMonth);
                bulk.refreshDateTexts();
                break;
            }
        }
    }
}
