/*
 * Copies each day picked in a calendar widget into the owning activity's selectedDate and does
 * nothing else.
 */
package unnamed;

import android.widget.CalendarView;

import cn.dalbenor.tsensor.activity.Activity_choose_date_from_calendar;

public final class CalendarDateListener implements CalendarView.OnDateChangeListener {
    public final Activity_choose_date_from_calendar activity;

    public CalendarDateListener(Activity_choose_date_from_calendar act) {
        this.activity = act;
    }

    @Override
    public final void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
        Activity_choose_date_from_calendar act = this.activity;
        // CalendarView reports month zero-based (0 is January), and the value is passed on
        // unchanged.
        act.selectedDate.set(year, month, dayOfMonth);
    }
}
