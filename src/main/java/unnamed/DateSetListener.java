/*
 * Writes the picked year, month and day into the start or end calendar of the bulk export or
 * flash-read screen, chosen by kind and isStart, then has that screen redraw its date labels.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import cn.dalbenor.tsensor.activity.Activity_BulkExportSensorData;
import cn.dalbenor.tsensor.activity.Activity_BulkReadAndClearFlashMemory;

/** The day picked for a bulk screen's start or end (kind 0 export, kind 1 flash read); the time of day is left as it is. */
public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    /**
     * It is held as Object and cast by kind, so kind must match the screen's class or the cast
     * throws ClassCastException.
     */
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
        // A kind other than 0 or 1 changes nothing; month arrives zero-based from DatePicker, as
        // Calendar.set expects it.
        switch (kind) {
            case 0: {
                Activity_BulkExportSensorData bulk = (Activity_BulkExportSensorData) activity;
                (isStart ? bulk.startCalendar : bulk.endCalendar).set(year, month, dayOfMonth);
                bulk.refreshDateTexts();
                break;
            }
            case 1: {
                Activity_BulkReadAndClearFlashMemory screen = (Activity_BulkReadAndClearFlashMemory) activity;
                (isStart ? screen.startDate : screen.endDate).set(year, month, dayOfMonth);
                screen.updateDateLabels();
                break;
            }
        }
    }
}
