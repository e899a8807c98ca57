/*
 * Lets the user pick a day for the trend chart. onCreate loads the chart's current date, or the
 * start of today when none is set, and shows a copy of it in the CalendarView. Confirm writes the
 * copy back to the chart fragment and posts event 11; cancel only closes the screen.
 */
package cn.dalbenor.tsensor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;

import java.util.Calendar;

import cn.dalbenor.tsensor.R;

import unnamed.BaseActivity;
import unnamed.CalendarDateListener;
import unnamed.EventBus;
import unnamed.BeaconUtils;

/**
 * Picks a date shared through Activity_Main.instance.trendChartFragment.selectedDate.
 */
public class Activity_choose_date_from_calendar extends BaseActivity implements View.OnClickListener {

	public Button cancelButton, confirmButton;
	public CalendarView calendarView;
	/**
	 * onCreate always replaces this initial value, so it is never the date shown or returned.
	 */
	public Calendar selectedDate = Calendar.getInstance();

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_date_from_calendar);

		cancelButton = findViewById(R.id.cancle_button);
		confirmButton = findViewById(R.id.confirm_button);
		calendarView = findViewById(R.id.calender);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Activity_Main.instance and its trendChartFragment must both exist when this screen
		// opens.
		selectedDate = Activity_Main.instance.trendChartFragment.selectedDate;

		// 如果传递过来的日期为空，则默认选择当天
		if (selectedDate == null) {
			selectedDate = BeaconUtils.startOfDay(Calendar.getInstance());
		}
		// A copy, so that a day picked and then cancelled leaves the chart's date as it was.
		selectedDate = (Calendar) selectedDate.clone();
		calendarView.setDate(selectedDate.getTimeInMillis());
		calendarView.setOnDateChangeListener(new CalendarDateListener(this));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.cancle_button) {
			finish();
		} else if (view.getId() == R.id.confirm_button) {
			// Only confirm publishes the date, and it is assigned before event 11 is posted so
			// that receivers read the new value.
			Activity_Main.instance.trendChartFragment.selectedDate = selectedDate;
			EventBus.post(11, null);
			finish();
		}
	}
}
