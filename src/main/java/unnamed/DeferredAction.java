/*
 * Runs one deferred action chosen by kind, using two untyped operands whose types depend on that
 * kind. The actions are: append a line to the bulk export log, show a share or confirm dialog
 * after an export, start a DFU upload, load trend chart data, check for an app update, or set a
 * window's soft input mode. Each branch casts first and second to the types its creator must have
 * passed. Kind 14 is a background loader: it posts progress and results back to the UI thread
 * through runnables that hold this instance.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.Window;

import cn.dalbenor.tsensor.activity.Activity_BulkExportSensorData;
import cn.dalbenor.tsensor.activity.Activity_ExportData;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public final class DeferredAction implements Runnable {
	/**
	 * Selects the branch in run(). Values without a case, such as 9 or 15, fall to the default
	 * branch, which expects an Activity and an Integer.
	 */
	public final int kind;
	public final Object second;
	public final Object first;

	@Override
	public final void run() {
		switch (kind) {
		case 4: {
			String line = (String) first;
			Activity_BulkExportSensorData activity = (Activity_BulkExportSensorData) second;
			// Appending CRLF puts each message on its own line, and the scroll keeps the newest
			// line visible.
			activity.titleText.append(line.concat("\r\n"));
			activity.scrollView.fullScroll(View.FOCUS_DOWN);
			return;
		}
		case 5: {
			String path = (String) first;
			Activity_ExportData owner = (Activity_ExportData) ((ExportWorker) second).owner;
			// A non-null path is shared. Null instead opens a confirm dialog whose action is a
			// ViewTaskRunnable of kind 0 holding this instance. Kinds 6 and 7 differ only by
			// passing 1 and 2.
			if(path != null) {
				Activity_ExportData.showShareDialog(owner, path);
			}
			else {
				Activity_ExportData.showConfirmDialog(owner, new ViewTaskRunnable(0, this));
			}
			return;
		}
		case 6: {
			String path = (String) first;
			Activity_ExportData owner = (Activity_ExportData) ((ExportWorker) second).owner;
			if(path != null) {
				Activity_ExportData.showShareDialog(owner, path);
			}
			else {
				Activity_ExportData.showConfirmDialog(owner, new ViewTaskRunnable(1, this));
			}
			return;
		}
		case 7: {
			String path = (String) first;
			Activity_ExportData owner = (Activity_ExportData) ((ExportWorker) second).owner;
			if(path != null) {
				Activity_ExportData.showShareDialog(owner, path);
			}
			else {
				Activity_ExportData.showConfirmDialog(owner, new ViewTaskRunnable(2, this));
			}
			return;
		}
		case 8: {
			Activity_ExportData.showShareDialog(((ExportChoiceListener) ((ExportWrapper) second).holder).activity, ((String) first));
			return;
		}
		case 11: {
			DfuStarter starter = (DfuStarter) first;
			// Passes second as the String argument and the fixed name DfuTarg, the same name
			// OtaTask adds to the BLE scan filters.
			MessageSender.startDfu(starter.context, starter.device, ((String) second), starter.firmware, starter.firmwareType, "DfuTarg", false, starter.listener);
			return;
		}
		case 12: {
			Calendar day = (Calendar) first;
			TrendChartFragment fragment = ((DataLoadTask) second).fragment;
			// A null day hides the loading layout and shows an alert. Kinds 12 and 13 differ only
			// in the message resource.
			if(day != null) {
				fragment.loadChartData(day);
			}
			else {
				fragment.loadingLayout.setVisibility(View.GONE);
				new AlertDialog.Builder(fragment.getHostContext()).setTitle(2131886415).setMessage(2131886416).setPositiveButton(2131886524, null).show();
			}
			return;
		}
		case 13: {
			Calendar day = (Calendar) first;
			TrendChartFragment fragment = ((DataLoadTask) second).fragment;
			if(day != null) {
				fragment.loadChartData(day);
			}
			else {
				fragment.loadingLayout.setVisibility(View.GONE);
				new AlertDialog.Builder(fragment.getHostContext()).setTitle(2131886415).setMessage(2131886417).setPositiveButton(2131886524, null).show();
			}
			return;
		}
		case 14: {
			Calendar selected = (Calendar) first;
			TrendChartFragment fragment = (TrendChartFragment) second;
			// With no selection the chart falls back to today, truncated to the start of the day.
			Calendar day = selected == null ? BeaconUtils.startOfDay(Calendar.getInstance()) : BeaconUtils.startOfDay(selected);
			String summary = fragment.getSummaryText();
			Date dayTime = day.getTime();
			String dateText = new SimpleDateFormat("yyyy-MM-dd").format(dayTime);
			ArrayList valueLists = new ArrayList();
			ArrayList timeLists = new ArrayList();
			ArrayList names = new ArrayList();
			long total = 0;
			// A first pass counts the day's readings across all device MACs, only to size the
			// sampling step.
			for(Object mac : AppSettings2.deviceMacs) {
				total += BeaconCache.countReadings(((String) mac), BeaconUtils.startOfDay(day).getTime(), BeaconUtils.endOfDay(day).getTime());
			}
			// keep roughly 10000 points in total
			int step = 1;
			if(total > 10000) {
				// Integer division, for example 25000 readings give step 2, so every second
				// reading is kept, about 12500 points. A total of 10000 or fewer keeps every
				// reading.
				step = ((int) (total / 10000));
			}
			String message = "总数据量: " + total + ", 采样间隔: " + step;
			Log.d("ChartLoader", message);
			long processed = 0;
			for(Object mac : AppSettings2.deviceMacs) {
				DeviceRecord device = DeviceRegistry.find(((String) mac));
				// Unknown MACs add nothing, so names, valueLists and timeLists stay the same
				// length and line up by index.
				if(device == null) {
					continue;
				}
				names.add(device.name);
				ArrayList times = new ArrayList();
				ArrayList values = new ArrayList();
				Date from = BeaconUtils.startOfDay(day).getTime();
				Date to = BeaconUtils.endOfDay(day).getTime();
				HashMap cache = BeaconCache.readings;
				int lastPercent = -1;
				int index = 0;
				for(Object item : TsDataTable.queryRange(((String) mac), from, to)) {
					Reading reading = (Reading) item;
					// index restarts for each device, so each device's first reading is always
					// kept.
					if((step <= 1) || index % step == 0) {
						int graphType = AppSettings2.graphType;
						// -9999.0F counts as a missing value for the chosen graph type. A
						// graphType outside 1 to 4 adds nothing, and a timestamp is added only
						// together with its value.
						if((1 == graphType) && reading.temperature != -9999.0F) {
							values.add(Float.valueOf(reading.temperature));
							times.add(reading.timestamp);
						}
						else if((2 == graphType) && reading.airPressure != -9999.0F) {
							values.add(Float.valueOf(reading.airPressure));
							times.add(reading.timestamp);
						}
						else if((3 == graphType) && reading.altitude != -9999.0F) {
							values.add(Float.valueOf(reading.altitude));
							times.add(reading.timestamp);
						}
						else if((4 == graphType) && reading.humidity != -9999.0F) {
							values.add(Float.valueOf(reading.humidity));
							times.add(reading.timestamp);
						}
					}
					index += 1;
					processed += 1;
					if(total > 0) {
						// Progress is posted only when it changes and is a multiple of 5. For
						// example, 50 of 1000 processed gives 5. The total > 0 guard prevents
						// division by zero.
						int percent = ((int) (processed * 100 / total));
						if((percent != lastPercent) && percent % 5 == 0) {
							fragment.getHostActivity().runOnUiThread(new DeferredTask(percent, 4, this));
							lastPercent = percent;
						}
					}
				}
				valueLists.add(values);
				timeLists.add(times);
			}
			// True when at least one MAC matched a known device, even if it had no readings.
			boolean hasData = names.size() > 0;
			fragment.getHostActivity().runOnUiThread(new ViewTaskRunnable(12, this));
			try {
				Thread.sleep(100);
			}
			catch(InterruptedException ignored) {
			}
			fragment.getHostActivity().runOnUiThread(new ChartDataRunnable(this, day, summary, dateText, hasData, valueLists, timeLists, names));
			return;
		}
		case 16: {
			UpdateDialog origin = (UpdateDialog) second;
			UpdateDialog target = (UpdateDialog) first;
			try {
				// Stores both versions on target and notifies origin only when the remote code is
				// higher. Any Exception, such as a failed fetch, ends the check silently.
				target.localVersion = UpdateDialog.readLocalVersion(target);
				VersionInfo remote = target.remoteVersion = UpdateDialog.fetchVersion(target, origin.source);
				if((remote.code > target.localVersion.code)) {
					UpdateDialog.notifyUpdate(origin);
				}
			}
			catch(Exception ignored) {
			}
			catch(Throwable error) {
				throw error;
			}
			return;
		}
		default: {
			try {
				// Any exception here, including a wrong operand type, is ignored.
				Window window = ((Activity) first).getWindow();
				if((window != null)) {
					window.setSoftInputMode(((Integer) second));
				}
			}
			catch(Exception ignored) {
			}
			return;
		}
		}
	}

	public DeferredAction(int kind, Object second, Object first) {
		this.kind = kind;
		this.second = second;
		this.first = first;
	}

	/**
	 * Sets the same fields in a different argument order; marker is not stored.
	 */
	public DeferredAction(Object first, Object second, int kind, boolean marker) {
		super();
		this.kind = kind;
		this.first = first;
		this.second = second;
	}
}
