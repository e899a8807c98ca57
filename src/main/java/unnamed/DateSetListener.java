package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import cn.dalbenor.tsensor.activity.Activity_BulkReadAndClearFlashMemory;

/** Kind 1: the bulk flash screen's start or end day was picked. */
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
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Activity_BulkReadAndClearFlashMemory screen = (Activity_BulkReadAndClearFlashMemory) activity;
        (isStart ? screen.startDate : screen.endDate).set(year, month, dayOfMonth);
        screen.updateDateLabels();
    }
}
