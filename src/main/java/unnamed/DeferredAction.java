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

/**
 * Runs one deferred action picked by kind. first and second are cast differently in each case, so
 * callers must pass the types that case expects.
 */
public final class DeferredAction implements Runnable {
	public final int kind;
	public final Object second;
	public final Object first;

	@Override
	public final void run() {
		int kind = this.kind;
		Object second = this.second;
		Object first = this.first;
		switch (kind) {
		case 4: {
			String line = (String) first;
			Activity_BulkExportSensorData activity = (Activity_BulkExportSensorData) second;
			activity.titleText.append(line.concat("\r\n"));
			// 130 is View.FOCUS_DOWN, so the view scrolls to the line just appended.
			activity.scrollView.fullScroll(130);
			return;
		}
		case 5: {
			String path = (String) first;
			Activity_ExportData owner = (Activity_ExportData) ((ExportWorker) second).owner;
			// A null path shows the confirm dialog, passing this action on with variant 0. Cases 6
			// and 7 differ only in that variant.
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
//LATER 		case 11: {
//LATER 			DfuStarter starter = (DfuStarter) first;
//LATER 			MessageSender.startDfu(starter.context, starter.device, ((String) second), starter.firmware, starter.firmwareType, "DfuTarg", false, starter.listener);
//LATER 			return;
//LATER 		}
//LATER 		case 12: {
//LATER 			Calendar day = (Calendar) first;
//LATER 			TrendChartFragment fragment = ((DataLoadTask) second).fragment;
//LATER 			if(day != null) {
//LATER 				fragment.loadChartData(day);
//LATER 			}
//LATER 			else {
//LATER 				// 8 is View.GONE, which hides the loading indicator before the dialog shows.
//LATER 				fragment.loadingLayout.setVisibility(8);
//LATER 				new AlertDialog.Builder(fragment.getHostContext()).setTitle(2131886415).setMessage(2131886416).setPositiveButton(2131886524, null).show();
//LATER 			}
//LATER 			return;
//LATER 		}
//LATER 		case 13: {
//LATER 			Calendar day = (Calendar) first;
//LATER 			TrendChartFragment fragment = ((DataLoadTask) second).fragment;
//LATER 			if(day != null) {
//LATER 				fragment.loadChartData(day);
//LATER 			}
//LATER 			else {
//LATER 				fragment.loadingLayout.setVisibility(8);
//LATER 				new AlertDialog.Builder(fragment.getHostContext()).setTitle(2131886415).setMessage(2131886417).setPositiveButton(2131886524, null).show();
//LATER 			}
//LATER 			return;
//LATER 		}
//LATER 		case 14: {
//LATER 			Calendar selected = (Calendar) first;
//LATER 			TrendChartFragment fragment = (TrendChartFragment) second;
//LATER 			// A null selection falls back to today. Either way the day is cut to its start.
//LATER 			Calendar day = selected == null ? BeaconUtils.startOfDay(Calendar.getInstance()) : BeaconUtils.startOfDay(selected);
//LATER 			String summary = fragment.getSummaryText();
//LATER 			Date dayTime = day.getTime();
//LATER 			String dateText = new SimpleDateFormat("yyyy-MM-dd").format(dayTime);
//LATER 			ArrayList valueLists = new ArrayList();
//LATER 			ArrayList timeLists = new ArrayList();
//LATER 			ArrayList names = new ArrayList();
//LATER 			long total = 0;
//LATER 			for(Object mac : AppSettings2.deviceMacs) {
//LATER 				// This first pass only counts records across all devices, so the sampling step is
//LATER 				// fixed before any data is read.
//LATER 				total += BeaconCache.countRecords(((String) mac), BeaconUtils.startOfDay(day).getTime(), BeaconUtils.endOfDay(day).getTime());
//LATER 			}
//LATER 			// keep roughly 10000 points in total
//LATER 			int step = 1;
//LATER 			if(total > 10000) {
//LATER 				// Integer division gives the step. For example, 25000 records give step 2, about
//LATER 				// 12500 points; 19999 records give step 1 and keep all of them.
//LATER 				step = ((int) (total / 10000));
//LATER 			}
//LATER 			String message = "总数据量: " + total + ", 采样间隔: " + step;
//LATER 			Log.d("ChartLoader", message);
//LATER 			long processed = 0;
//LATER 			for(Object mac : AppSettings2.deviceMacs) {
//LATER 				DeviceRecord device = DeviceRegistry.find(((String) mac));
//LATER 				// Unregistered devices are skipped entirely, so names, valueLists and timeLists
//LATER 				// stay aligned by index.
//LATER 				if(device == null) {
//LATER 					continue;
//LATER 				}
//LATER 				names.add(device.name);
//LATER 				ArrayList times = new ArrayList();
//LATER 				ArrayList values = new ArrayList();
//LATER 				Date from = BeaconUtils.startOfDay(day).getTime();
//LATER 				Date to = BeaconUtils.endOfDay(day).getTime();
//LATER 				HashMap cache = BeaconCache.cache;
//LATER 				int lastPercent = -1;
//LATER 				int index = 0;
//LATER 				for(Object item : RecordStore.query(((String) mac), from, to)) {
//LATER 					Reading reading = (Reading) item;
//LATER 					// index counts every record, kept or not, and restarts at 0 for each device,
//LATER 					// so sampling is by position within one device.
//LATER 					if((step <= 1) || index % step == 0) {
//LATER 						int graphType = AppSettings2.graphType;
//LATER 						// -9999.0 marks a missing value and drops that reading. A graph type
//LATER 						// outside 1 to 4 keeps nothing, and a time is added only together with a
//LATER 						// value.
//LATER 						if((1 == graphType) && reading.primaryValue != -9999.0F) {
//LATER 							values.add(Float.valueOf(reading.primaryValue));
//LATER 							times.add(reading.time);
//LATER 						}
//LATER 						else if((2 == graphType) && reading.secondaryValue != -9999.0F) {
//LATER 							values.add(Float.valueOf(reading.secondaryValue));
//LATER 							times.add(reading.time);
//LATER 						}
//LATER 						else if((3 == graphType) && reading.tertiaryValue != -9999.0F) {
//LATER 							values.add(Float.valueOf(reading.tertiaryValue));
//LATER 							times.add(reading.time);
//LATER 						}
//LATER 						else if((4 == graphType) && reading.quaternaryValue != -9999.0F) {
//LATER 							values.add(Float.valueOf(reading.quaternaryValue));
//LATER 							times.add(reading.time);
//LATER 						}
//LATER 					}
//LATER 					index += 1;
//LATER 					processed += 1;
//LATER 					// The guard avoids dividing by zero. processed runs across all devices against
//LATER 					// the first-pass total.
//LATER 					if(total > 0) {
//LATER 						int percent = ((int) (processed * 100 / total));
//LATER 						// Progress is posted once per multiple of 5. For example, total 200 posts
//LATER 						// at processed 10, 20 and so on.
//LATER 						if((percent != lastPercent) && percent % 5 == 0) {
//LATER 							fragment.getHostActivity().runOnUiThread(new DeferredTask(percent, 4, this));
//LATER 							lastPercent = percent;
//LATER 						}
//LATER 					}
//LATER 				}
//LATER 				valueLists.add(values);
//LATER 				timeLists.add(times);
//LATER 			}
//LATER 			// True when at least one device is registered, even if no values were kept.
//LATER 			boolean hasData = names.size() > 0;
//LATER 			fragment.getHostActivity().runOnUiThread(new ViewTaskRunnable(12, this));
//LATER 			try {
//LATER 				Thread.sleep(100);
//LATER 			}
//LATER 			catch(InterruptedException ignored) {
//LATER 			}
//LATER 			fragment.getHostActivity().runOnUiThread(new ChartDataRunnable(this, day, summary, dateText, hasData, valueLists, timeLists, names));
//LATER 			return;
//LATER 		}
//LATER 		case 16: {
//LATER 			VersionChecker origin = (VersionChecker) second;
//LATER 			VersionChecker target = (VersionChecker) first;
//LATER 			try {
//LATER 				// Any Exception from reading or fetching is swallowed, leaving whatever fields
//LATER 				// were already assigned.
//LATER 				target.localVersion = VersionChecker.readLocalVersion(target);
//LATER 				VersionInfo remote = target.remoteVersion = VersionChecker.fetchVersion(target, origin.source);
//LATER 				if((target.localVersion.code > remote.code)) {
//LATER 					VersionChecker.notifyUpdate(origin);
//LATER 				}
//LATER 			}
//LATER 			catch(Exception ignored) {
//LATER 			}
//LATER 			catch(Throwable error) {
//LATER 				throw error;
//LATER 			}
//LATER 			return;
//LATER 		}
		default: {
			try {
				// first must be an Activity and second an Integer soft-input mode. A bad cast is
				// ignored along with other exceptions.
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

	/**
	 * Argument order here is kind, second, first, unlike the four-argument overload.
	 */
	public DeferredAction(int kind, Object second, Object first) {
		this.kind = kind;
		this.second = second;
		this.first = first;
	}

}
